/*
 * Base for melee weapons that follow the player's view and play one of three scripted swings per
 * attack. attack() picks slash, stab or bash; use() advances that swing each frame, and once ticks
 * reach 7 searches once for a target and broadcasts a hit event. Each swing ends by clearing
 * attacking, resetting ticks and setting a weight- and skill-based timeout. The scratch vectors
 * are shared by all methods.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * Base class for axes, swords, clubs etc.
 */
public abstract class MeleeWeapon extends Weapon {
	
	/**
	 * A single event shared by every melee weapon; use() fills in the entity and target before
	 * each send.
	 */
	private static BroadcastEvent event = new BroadcastEvent(BroadcastEvent.HIT_BY_WEAPON.intValue(), null);
	
	private SimpleVector tmp1 = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private SimpleVector tmp3 = new SimpleVector();
	private SimpleVector tmp4 = new SimpleVector();
	
	public MeleeWeapon(String model) {
		super(model);
	}
	
	/**
	 * Sets the color
	 */
	public void setColor(RGBColor color) {
		super.setColor(color == null ? RGBColor.WHITE : color);
	}

	/**
	 * Align this weapon with the moving view
	 */
	public void align(Player player) {
 
		player.getViewRotation().invert3x3(getRotation());
		tmp1.set(player.getPosition());
		Matrix rotMatrix = getRotation();
		SimpleVector x = rotMatrix.getXAxis(tmp2);
		SimpleVector z = rotMatrix.getZAxis(tmp3);
		SimpleVector y = rotMatrix.getYAxis(tmp4);
		rotMatrix.rotateAxis(z, 0.2f);
		x.scalarMul(6f);
		z.scalarMul(10f);
		// The Y offset bobs between 3.5 and 4.5 on a sine of the low 16 bits of the ticker time,
		// keeping the sine argument bounded.
		y.scalarMul((float) Math.sin((Ticker.getTime() & 0xffffL) / 550f) * 0.5f + 4f);
		tmp1.add(x);
		tmp1.add(y);
		tmp1.add(z);
		setPosition(tmp1);		

	}
	
	/**
	 * Overwritten to ignore the weapon timeout during attacks
	 */
	public boolean isReady() {
		return !attacking && super.isReady();
	};

	/**
	 * Return true as long as a weapon is rendered. An attack ends when this
	 * method returns false.
	 */
	public boolean attack() {
		// Truncates the random value times 3; the results 0, 1 and 2 select slash, stab and bash
		// in use().
		attackType = (int) (Randomizer.getRealRandom() * 3f);
		return super.attack();
	}

	/**
	 * This method renders the attack for the current attackType
	 */
	public boolean use(Player player, FastList<ViewObject> visibleObjects, long time) {
		
		if (!attacking) {
			return false;
		}

		switch (attackType) {
		case 0:
			slash(player, time);
			break;
		case 1:
			stab(player, time);
			break;
		case 2:
			bash(player, time);
		}

		// Hit detection runs once per swing, as soon as ticks reach 7; hitChecked stops repeats
		// later in the same swing.
		if (attackTicks >= 7f && !hitChecked) {

			hitChecked = true;
			
			tmp4 = player.getRotation().getZAxis(tmp4);
			findTarget(player.getPosition(), visibleObjects, tmp4);
			
			if (targetEnemy != null) {				
				event.setEntity(this);
				event.setTarget(targetEnemy);
				Broadcaster.send(event, player);
				event.setTarget(null);
			}
		}		
		return false;
	}
	
	/**
	 * Returns a value that is used as the result of a comparison with all
	 * targets that are candidates for a hit. 
	 */
	
	public float getTargetValue (SimpleVector pos, ViewObject candidate, SimpleVector dir) {
		// Scores a candidate as distance times horizontal angle, so close, centered ones score
		// low; anything out of reach and not an attacking NPC, or beyond 0.6 radians, gets 1e9.
		float dist = pos.distance(candidate.getTransformedCenter(tmp1));
		Entity entity = candidate.getCurrentEntity();
		if (dist < reach||
					(entity instanceof Npc && ((Npc)entity).isAttacking())) {
			//Player facing direction
			tmp3.set(dir);
			tmp2.set(tmp1);
			tmp2.sub(pos);
			// Zeroing Y on both vectors leaves only the horizontal angle; for example dist 100 at
			// angle 0.3 scores 30, while angle 0.7 returns 1e9.
			tmp3.y = 0;
			tmp2.y = 0;
			float angle = Math.abs(tmp3.calcAngle(tmp2));
			if (angle < 0.6) {				
				return dist*angle;
			}
		} 
		return 1e9f;
	}
	

	/**
	 * Bash
	 */
	private void bash(Player player, long time) {

		tmp3 = getRotation().getYAxis(tmp3);

		// Ticks grow by the elapsed time plus hit-faster percent of it: time 2 with hit-faster 50
		// adds 3.
		attackTicks += time  + time *player.getAttributes().getCombinedSkills().getHitFaster() / 100f;

		if (attackTicks > 30f) {
			attackTicks = 30f;
		}

		// Wind-out half: inc rises by 0.6 per tick to 9 at tick 15, scaling both rotation and
		// displacement.
		if (attackTicks < 15f) {
			float inc = attackTicks * 0.6f;
			tmp1 = getRotation().getXAxis(tmp1);
			tmp2 = getRotation().getYAxis(tmp2);
			tmp3 = getRotation().getZAxis(tmp3);
			getRotation().rotateAxis(tmp1, inc / 7f);
			getRotation().rotateAxis(tmp2, inc / 7f);
			tmp2.scalarMul(-(float) Math.cos(attackTicks / 12.8f));
			tmp1.sub(tmp2);
			tmp3.scalarMul(-(float) Math.sin(attackTicks / 12.8f) * 0.5f);
			tmp1.sub(tmp3);
			tmp2.set(getPosition());
			tmp1.scalarMul(-inc);
			tmp2.add(tmp1);
			setPosition(tmp2);
		} else {
			// inc falls from 9 at tick 15 to 0 at tick 30, mirroring the first half's ramp.
			float inc = 9f - (attackTicks - 15f) * 0.6f;
			tmp1 = getRotation().getXAxis(tmp1);
			tmp2 = getRotation().getYAxis(tmp2);
			tmp3 = getRotation().getZAxis(tmp3);
			getRotation().rotateAxis(tmp1, inc / 7f);
			getRotation().rotateAxis(tmp2, inc / 7f);
			tmp2.scalarMul(-(float) Math.cos(attackTicks / 12.8f));
			tmp1.sub(tmp2);
			tmp3.scalarMul(-(float) Math.sin(attackTicks / 12.8f) * 0.5f);
			tmp1.sub(tmp3);
			tmp2.set(getPosition());
			tmp1.scalarMul(-inc);
			tmp2.add(tmp1);
			setPosition(tmp2);
			if (attackTicks >= 30f) {
				attacking = false;
				attackTicks = 0f;
				addTimeout(player);
			}
		}
	}

	/**
	 * Stab
	 */
	private void stab(Player player, long time) {

		tmp1 = getRotation().getXAxis(tmp1);
		tmp3 = getRotation().getYAxis(tmp3);

		// Same tick rule as bash over 20 ticks: inc peaks at 2 at tick 10, moving the weapon up to
		// 10 units along negative X, and returns to 0 at 20.
		attackTicks += time + time *player.getAttributes().getCombinedSkills().getHitFaster() / 100f;

		if (attackTicks > 20f) {
			attackTicks = 20f;
		}

		if (attackTicks < 10f) {
			float inc = attackTicks * 0.2f;
			getRotation().rotateAxis(tmp3, inc);
			getRotation().rotateAxis(tmp1, inc);
			tmp2.set(getPosition());
			tmp1.scalarMul(inc * -5);
			tmp2.add(tmp1);
			setPosition(tmp2);
		} else {
			float inc = 2f - (attackTicks - 10f) * 0.2f;
			getRotation().rotateAxis(tmp3, inc);
			getRotation().rotateAxis(tmp1, inc);
			tmp2.set(getPosition());
			tmp1.scalarMul(inc * -5);
			tmp2.add(tmp1);
			setPosition(tmp2);
			if (attackTicks >= 20f) {
				attacking = false;
				attackTicks = 0f;
				addTimeout(player);
			}
		}
	}

	/**
	 * Slashing!
	 */
	private void slash(Player player, long time) {

		tmp1 = getRotation().getZAxis(tmp1);
		tmp2 = getRotation().getYAxis(tmp2);

		// A 30-tick swing rotating about Z and oppositely about Y, with inc peaking at 2.25 at
		// tick 15 and no position change.
		attackTicks += time + time *player.getAttributes().getCombinedSkills().getHitFaster() / 100f;

		if (attackTicks > 30f) {
			attackTicks = 30f;
		}

		if (attackTicks < 15f) {
			float inc = attackTicks * 0.15f;
			getRotation().rotateAxis(tmp1, inc);
			getRotation().rotateAxis(tmp2, -inc);
		} else {
			float inc = 2.25f - (attackTicks - 15f) * 0.15f;
			getRotation().rotateAxis(tmp1, inc);
			getRotation().rotateAxis(tmp2, -inc);
			if (attackTicks >= 30f) {
				attacking = false;
				attackTicks = 0f;
				addTimeout(player);
			}
		}

	}
	
	/**
	 * Sets a timeout only once the base timeout has run out, so a pending one is not replaced.
	 */
	private void addTimeout(Player player) {
		float hitFaster = player.getAttributes().getCombinedSkills().getHitFaster();
		if (super.isReady()) {
			// weight/10 + 200 minus 10 per hit-faster point: weight 300 and hit-faster 4 give 30 +
			// 200 - 40 = 190.
			int timeout = (int) ((getWeight() / 10) + 200 - 
					(hitFaster * 5) / 100f * 200);
			// A stunned player gets 1.6 times the timeout, so 190 becomes 304, and the change is
			// logged.
			if (player.isStunned()) {
				int increased = (int) (timeout * 1.6d);
				Logger.log("Weapon timeout (" + timeout + "/" + increased + ") increased because of attack interception!");
				timeout = increased;
			}
			setTimeout(timeout);
		}		
	}

}
