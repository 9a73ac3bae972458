/*
 * Swings a post's sign back and forth about its local X axis on every visible frame, and swings it
 * wider and faster for a while after hit(). Each frame it also checks the player. Within 400
 * units, if the player looks toward the sign within 0.8 radians, it broadcasts a NEAR_BY event
 * carrying the master's localized name. Within 1000 units, sound 84 may play at random. The
 * rotation from the first visible frame is saved and restored when the view is detached.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.Randomizer;

/**
 * A post with a swinging sign that swings stronger when it is hit.
 * 
 */
public class PostSign extends Deployable {

	/**
	 * Shared by every sign and reused for each send, so its target and text are overwritten every
	 * time.
	 */
	private static BroadcastEvent NEAR_BY_EVENT = new BroadcastEvent(BroadcastEvent.NEAR_BY);
	
	private SimpleVector tmp = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private Matrix mat = new Matrix();
	
	/**
	 * rot holds the swing angle so far, max the turning amplitude, speed the divisor of the step
	 * size, and add the swing direction as +1 or -1.
	 */
	private float rot = 0;
	private float max = 0.2f;
	private float speed = 150f;
	private float add = 1;
	private Matrix orgMatrix = null;
		
	public PostSign(String name) {
		super(name);
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setPickable(true);
		setCollisionDistance(1000f);		
	}
	
	public PostSign() {
		this("postsign");
	}		
	
	public void process(AbstractLocation env, Player player, long anime) {
		super.process(env, player, anime);
		if (isVisible()) {
			// The rotation is saved only on the first visible frame, before any swing has been
			// applied.
			if (orgMatrix == null) {
				orgMatrix = getRotation().cloneMatrix();
			}
			Matrix m = getRotation();
			tmp = m.getXAxis(tmp);
			// Damping is largest near the middle of the swing and never falls below 0.5: rot 0
			// gives (0.31 - 0) * 4 = 1.24, while rot 0.2 gives 0.44, which is raised to 0.5.
			float damp = Math.max(0.5f, (0.31f-Math.min(Math.abs(rot), 0.3f))*4f);			
			// The step for this frame, signed by add; for example, anime 15, speed 150, add 1 and
			// damp 1.24 give 15 / 150 * 1.24 = 0.124 radians.
			float dr = anime/(speed*add)*damp;
			m.rotateAxis(tmp, dr);
			rot += dr;
			float r = max;
			// On roughly one frame in a hundred the turning point comes 0.1 earlier, which makes
			// the swing slightly irregular.
			if (Randomizer.getRealRandom() < 0.01f) {
				r -= 0.1f;
			}
			// Reverses direction at the amplitude. After a hit, each reversal moves max back
			// toward 0.2 in steps of 0.05 and speed back toward 150 in steps of 25.
			if ((rot > r && add > 0) || (-rot > r && add < 0)) {
				add *= -1;
				if (max > 0.2f) {
					max -= 0.05f;
				}
				if (speed < 150f) {
					speed += 25f;
				}
			}
			
			getView().align();						
			
			float dist = player.getPosition().distance(getPosition());
			if (dist < 400f) {
				// Builds the unit direction from the player to the sign, which is compared below
				// with the Z axis of the inverted view rotation.
				tmp.set(getPosition());
				tmp.sub(player.getPosition());
				tmp.normalize(tmp);
				player.getViewRotation().invert3x3(mat);
				float angle = Math.abs(tmp.calcAngle(mat.getZAxis(tmp2)));
				if (angle <= 0.8f) {
					EntityData data = getMaster().getEntityData();
					if (data != null) {
						NEAR_BY_EVENT.setTarget(getMaster());
						NEAR_BY_EVENT.setText(data.getName(Settings.language));
						Broadcaster.send(NEAR_BY_EVENT, player);
					}
				}
			}
			
			if (dist < 1000f) {
				// The chance grows with frame time; for example, an anime of 10 gives 0.1 per
				// frame. The sound then plays only if hasPassed(84, 8000) allows it.
				if (Randomizer.random() < (anime*0.01d)) {
					SoundManager sm = env.getSoundManager();
					if (sm.hasPassed(84, 8000)) {
						float pitch = 1f - Randomizer.random()/4f;
						sm.play(84, getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp), 0.2f, 500f, false, false, pitch);
					}
				}

			}
		}
	}	
	
	public void detachView() {
		super.detachView();
		// Resets to the saved rotation and a zero swing angle, so the next visible frame starts
		// the swing from rest.
		getRotation().setTo(orgMatrix);
		rot = 0;
	}
	
	public boolean isSticky() {
		return false;
	}
	
	/**
	 * Raises the amplitude to 0.3 and cuts the divisor to 50, which triples the step size (150 /
	 * 50). process then eases both values back on each reversal.
	 */
	public void hit() {
		max = 0.3f;
		speed = 50f;
	}

}
