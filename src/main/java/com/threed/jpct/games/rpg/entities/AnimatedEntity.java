package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.Ticker;

/**
 * An animated entity is a <code>MovingEntity</code>, which has a state and can
 * be animated using different sequences.
 */

public class AnimatedEntity extends MovingEntity implements Persistable {

	/**
	 * Sequence types used by callers; the adapter maps each onto a model-specific animation
	 * number, so these are not frame indices.
	 */
	public static final int NONE = 0;

	public static final int DEFAULT = 1;

	public static final int STAND = 2;

	public static final int RUN = 3;

	public static final int ATTACK = 4;

	public static final int PAIN = 5;

	public static final int DEATH = 6;

	private float animationIndex = 0;

	private float range = 8000;

	private float speed = 2;

	private float animationSpeed = 1;

	/**
	 * Holds the adapter-mapped model animation number, not one of the sequence constants above.
	 */
	private int animation = DEFAULT;

	private int pause = 0;

	private boolean reverse = false;

	private boolean endless = false;

	private boolean clamp = false;

	private boolean running = false;

	private boolean oneWay = false;

	private float maxAnimationIndex = 1f;

	/**
	 * Tick at which escape mode began; 0 means not escaping. For 8000 ms after it, speed and
	 * animation rate double and pauses are forced to 0.
	 */
	private long escapeTime = 0;

	protected boolean hasToEscape = false;
	
	protected AnimationAdapter adapter = null;

	/**
	 * Returns the number of ticks that this entity will wait between the
	 * animations
	 */
	public int getPause() {
		return pause;
	}

	/**
	 * Sets the number of ticks, that this entity will wait between the
	 * animations
	 */
	public void setPause(int pause) {
		// While escape mode is in its first 8000 ms, any requested pause is dropped so the entity
		// keeps moving.
		if (escapeTime > 0) {
			if (!Ticker.hasPassed(escapeTime, 8000)) {
				this.pause = 0;
				return;
			}
		}
		this.pause = pause;
	}

	/**
	 * Returns the current animation index
	 */
	public float getAnimationIndex() {
		return animationIndex;
	}

	/**
	 * Sets the index for the current animation
	 */
	public void setAnimationIndex(float animationIndex) {
		this.animationIndex = animationIndex;
	}

	/**
	 * Returns the currently processed animation sequence type
	 */
	public int getAnimation() {
		return animation;
	}

	public int getChildAnimation() {
		// Throws if no adapter is assigned, since checkAdapter is not called here.
		return adapter.getWeaponAnim(animation);
	}
	
	/**
	 * Returns whether a sequence is done or not
	 */
	public boolean animationDone() {
		// Unclamped sequences loop, so they count as done at any index.
		if (!clamp) {
			return true;
		} else {
			if (reverse) {
				return animationIndex <= 0;
			} else {
				return animationIndex >= maxAnimationIndex;
			}
		}
	}

	public boolean setAnimation(int sequence, boolean limited) {
		checkAdapter();
		// A clamped sequence may only be replaced once it reaches its end, or while resting or
		// attacking; DEATH always overrides.
		if (clamp && sequence != DEATH) {
			if (animationIndex >= maxAnimationIndex || adapter.isResting() || adapter.isAttacking()) {
				// OK, we might be able to change the sequence
			} else {
				return false;
			}
		}
		// Attacking or running cancels any pending pause.
		if (sequence == ATTACK || sequence == RUN) {
			setPause(0);
		}
		return adapter.setAnimation(this, sequence, limited);
	}

	public boolean setAnimation(int sequence) {
		return setAnimation(sequence, false);
	}

	/**
	 * Set the moving speed of the animated entity.
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Get the moving speed of the animated entity.
	 */
	public float getSpeed() {
		// Worked example: speed 2, running and freshly escaping gives 2 * 1.3 * 2 = 5.2.
		float sp = speed * (running ? 1.3f : 1f);
		if (escapeTime > 0) {
			if (!Ticker.hasPassed(escapeTime, 8000)) {
				sp = sp * 2f;
			}
		}
		return sp;
	}

	/**
	 * Returns whether the animated entity is currently resting or not.
	 */
	public boolean isResting() {
		checkAdapter();
		return adapter.isResting();
	}

	/**
	 * Returns whether the animated entity is currently moving or not.
	 */
	public boolean isMoving() {
		checkAdapter();
		return adapter.isMoving();
	}

	/**
	 * Returns whether the animated entity is currently attacking or not.
	 */
	public boolean isAttacking() {
		return isAttacking(false);
	}

	/**
	 * Returns whether the animated entity is currently attacking or not.
	 * 
	 * @param limited
	 *            set to true, to get the status of a limited attack
	 *            (irrespective of the actual mode of the attack).
	 */
	public boolean isAttacking(boolean limited) {
		return adapter.isAttacking(limited);
	}

	/**
	 * Returns whether the animated entity is currently attacking and the attack
	 * has not been finished.
	 */
	public boolean attackNotFinished() {
		// With maxAnimationIndex 1 this holds until index 0.625.
		return isAttacking(true) && animationIndex < (maxAnimationIndex / 1.6f);
	}

	/**
	 * Returns whether the animated entity is currently attacking and the attack
	 * was interrupted.
	 */
	public boolean attackInterrupted() {
		// With maxAnimationIndex 1 this holds past index 0.333.
		return isAttacking(true) && animationIndex > (maxAnimationIndex / 3f);
	}

	/**
	 * Returns, whether the entity can turn or not. An entity may not be able to
	 * turn, for example because it is dying.
	 */
	public boolean canTurn() {
		checkAdapter();
		return adapter.canTurn();
	}

	/**
	 * Returns, whether the entity can move or not. An entity may not be able to
	 * move, for example because it is hit.
	 */
	public boolean canMove() {
		checkAdapter();
		return adapter.canMove();
	}

	/**
	 * By detaching the entity, the animation state is getting out of sync. So
	 * mark the adapter as hidden to make sure it can attach again.
	 */
	@Override
	public void detachView() {
		super.detachView();
		checkAdapter();
		adapter.setHidden(true);
	}

	/**
	 * Processes the sequences of this animated Entity.
	 */
	@Override
	public void process(AbstractLocation location, Player player, long delta) {
		// Resting means sequence NONE, which has speed 0, so nothing is advanced.
		if (isResting()) {
			return;
		}
		checkAdapter();

		float anim = animationIndex;
		// Index step is delta ms times animationSpeed, sign from direction, then scaled like
		// getSpeed. Example: delta 20, speed 0.017, running gives 0.442.
		float add = delta*animationSpeed * (reverse ? -1 : 1f);
		add = add*(running ? 1.3f : 1f);
		if (escapeTime > 0) {
			if (!Ticker.hasPassed(escapeTime, 8000)) {
				add = add*2f;
			} 
		}
		
		anim += add;

		animationIndex = anim;

		// Forward overrun wraps to the fractional part, which assumes the index range is 0..1;
		// endless flips direction and clamp pins to the end instead.
		if (!reverse && anim > maxAnimationIndex) {
			animationIndex = anim - (int) anim;
			if (endless) {
				reverse = true;
				animationIndex = maxAnimationIndex;
			}
			if (clamp) {
				animationIndex = maxAnimationIndex;
				// Reaching the end of a clamped sequence drops to NONE unless the adapter is
				// hidden; the hidden flag is cleared either way after one full tick.
				if (!adapter.isHidden()) {
					setAnimation(NONE);
					adapter.setHidden(false);
				}
			} else {
				adapter.setHidden(false);
			}
		} else if (reverse && anim < 0f) {
			// Backward underrun wraps from the top by the fractional amount.
			animationIndex = maxAnimationIndex - (anim - (int) anim);
			if (endless) {
				reverse = false;
				animationIndex = 0f;
			}
			if (clamp) {
				animationIndex = 0f;
				if (!adapter.isHidden()) {
					setAnimation(NONE);
					adapter.setHidden(false);
				}
			} else {
				adapter.setHidden(false);
			}
		} else {
			adapter.setHidden(false);
		}

	}

	/**
	 * How large is the range of the animated entity?
	 */
	public void setRange(float range) {
		this.range = range;
	}

	/**
	 * How large is the range of the animated entity?
	 */
	public float getRange() {
		return range;
	}

	/**
	 * Sets wether the animation of this animated entity will run backwards or
	 * not.
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * Returns wether the animation of this animated entity will run backwards
	 * or not.
	 */
	public boolean isReverse() {
		return reverse;
	}

	/**
	 * Sets whether the animation will be clamped or not. If an animation is
	 * clamped, it will stop at the last or first frame (depending on the
	 * direction), otherwise it will restart.
	 */
	public void setClamping(boolean clamp) {
		this.clamp = clamp;
	}

	/**
	 * Returns whether the animation will be clamped or not.
	 */
	public boolean isClamping() {
		return clamp;
	}

	/**
	 * Sets the animation speed
	 * 
	 * @param animationSpeed
	 *            The speed in floats per ms.
	 */
	public void setAnimationSpeed(float animationSpeed) {
		this.animationSpeed = animationSpeed;
	}

	/**
	 * Get the speed of the animation
	 */
	public float getAnimationSpeed() {
		return animationSpeed;
	}

	/**
	 * Returns the maximum animation index for this entity. Typically 1f. Use
	 * setMaxAnimationIndex(float) to change this.
	 */
	public float getMaxAnimationIndex() {
		return maxAnimationIndex;
	}

	/**
	 * Sets the maximum animation index for this model. Usually you don't need
	 * this, but if you want to play an animation only partially, you might need
	 * this.
	 */
	public void setMaxAnimationIndex(float maxAnimationIndex) {
		this.maxAnimationIndex = maxAnimationIndex;
	}

	private void checkAdapter() {
		if (adapter == null) {
			throw new RuntimeException("No animation adapter assigned!");
		}
	}

	/**
	 * Sets whether the entity is running.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Returns whether the entity is currently running.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Sets wether this entity will keep its animation index when the type of
	 * the animation changes, or reset it. For this to work, you need to set the
	 * animation manually for this entity.
	 */
	public void setOneWay(boolean oneWay) {
		this.oneWay = oneWay;
		if (oneWay) {
			resetAnimation();
		}
	}

	/**
	 * Reversed animations start at the end of the range.
	 */
	private void resetAnimation() {
		animationIndex = 0f;
		if (reverse) {
			animationIndex = maxAnimationIndex;
		}
	}

	/**
	 * @see #setOneWay(boolean)
	 */
	public boolean isOneWay() {
		return oneWay;
	}

	/**
	 * Sets the escape mode for this entity. Useful if you want enemies to
	 * escape. An escaping entity will move twice as fast to its target.
	 */
	public void setEscapeMode(boolean activate) {
		if (activate) {
			// Records the start tick; the 8000 ms boost window in getSpeed, setPause and process
			// counts from here.
			escapeTime = Ticker.getTime();
		} else {
			escapeTime=0;
		}
	}

	public boolean isEscaping() {
		return escapeTime > 0;
	}

	/**
	 * Returns, if the escape mode has been active for at least the given duration in ms.
	 */
	public boolean isEscaped(long duration) {
		return escapeTime > 0 && Ticker.hasPassed(escapeTime, duration);
	}
	
	/**
	 * Endless entities will run an animation backwards once it has reached its
	 * end, and forwards again once it has reached its start.
	 */
	public void setEndless(boolean flag) {
		this.endless = flag;
	}

	public boolean isEndless() {
		return endless;
	}

	
	public AnimatedEntity(String name) {
		super(name);
	}
	
	@Override
	public void persist(PersistorStream stream) throws Exception {
		// Persisting needs an adapter because its id is written and used to rebuild it on restore.
		checkAdapter();
		// The write order here must match the read order in restore exactly.
		stream.write(animationIndex);
		stream.write(animation);
		stream.write(range);
		stream.write(speed);
		stream.write(animationSpeed);
		stream.write(pause);
		stream.write(reverse);
		stream.write(endless);
		stream.write(clamp);
		stream.write(running);
		stream.write(oneWay);
		stream.write(maxAnimationIndex);
		stream.write(escapeTime);
		stream.write(hasToEscape);
		stream.write(adapter.getId());
		stream.write(adapter.getCurrentSequence());
		stream.write(adapter.isHidden());
		
		super.persist(stream);
	}
	
	@Override
	public void restore(RestorerStream stream, PersistenceContext context) throws Exception {
		animationIndex = stream.readFloat();
		animation = stream.readInt();
		range = stream.readFloat();
		speed = stream.readFloat();
		animationSpeed = stream.readFloat();
		pause = stream.readInt();
		reverse = stream.readBoolean();
		endless = stream.readBoolean();
		clamp = stream.readBoolean();
		running = stream.readBoolean();
		oneWay = stream.readBoolean();
		maxAnimationIndex = stream.readFloat();
		// Stored tick is shifted by the context so the escape window stays relative to the
		// restored clock.
		escapeTime = context.adjustTime(stream.readLong());
		hasToEscape = stream.readBoolean();
		

		adapter = AnimationAdapter.createAdapterForId(stream.readInt());
		
		
		// The saved sequence is set directly, so the entity fields restored above are not
		// reapplied by setAnimation.
		adapter.setCurrentSequence(stream.readInt());
		// Value is read only to keep the stream aligned.
		stream.readBoolean(); //old hidden flag
		adapter.setHidden(true); //always force it to true. the 3d model is not in the world at this stage
	
		
		
		super.restore(stream, context);
	}

	void setAnimationType(int animation) {
		// The index restarts when the animation type changes, unless oneWay keeps it.
		if (animation != this.animation && !oneWay) {
			resetAnimation();
		}
		this.animation = animation;
	}

}
