/*
 * Translates the abstract sequences of AnimatedEntity (NONE, DEFAULT, STAND, RUN, ATTACK, PAIN,
 * DEATH) into one creature kind's model animation numbers, speeds and end indices. A static
 * factory builds each kind from the field defaults, and createAdapterForId maps a stored id back
 * to its factory when an entity is restored. setAnimation writes type, speed, clamping, end index,
 * reverse and endless into the entity and records currentSequence. The status queries read only
 * currentSequence, and the hidden flag makes a repeated request for the same sequence apply again.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.util.Randomizer;

public class AnimationAdapter  {

	/**
	 * Written out by AnimatedEntity.persist and passed back to createAdapterForId. It stays 0 only
	 * for an instance no factory has touched, and createAdapterForId rejects 0.
	 */
	private int id = 0;
	
	/**
	 * Model animation numbers handed to AnimatedEntity.setAnimationType for each sequence. The
	 * factories override some of them, and defaulty and stand share 1 by default.
	 */
	private int none = 0;

	private int defaulty = 1;

	private int stand = 1;

	private int run = 2;

	private int attack = 3;

	private int pain = 5;

	private int death = 18;

	/**
	 * Read only by getWeaponAnim. A zero in weaponAnimAttack or weaponAnimPain means no override.
	 */
	private int weaponAnimOffset = 0;

	private int weaponAnimAttack = 0;

	private int weaponAnimPain = 0;

	/**
	 * Index advance per unit of delta in AnimatedEntity.process. With runSpeed 0.017 a full 0 to 1
	 * cycle takes about 59 units, before the running and escape multipliers.
	 */
	private float noneSpeed = 0f;

	private float defaultSpeed = 0.007f;

	private float standSpeed = 0.005f;

	private float runSpeed = 0.017f;

	private float attackSpeed = 0.016f;

	private float painSpeed = 0.06f;

	private float deathSpeed = 0.014f;

	/**
	 * A limited attack runs at attackSpeed / attackDivider, so by default 0.016 / 7.5 ≈ 0.00213.
	 */
	private float attackDivider = 7.5f;

	/**
	 * End index of a limited attack. Endless is on then, so the index swings between 0 and 0.1,
	 * about 47 units of delta each way by default.
	 */
	private float attackWaitIndex = 0.1f;

	/**
	 * Once set, it stays true across consecutive unlimited attacks. Every other sequence clears
	 * it.
	 */
	private boolean rageMode = false;

	/**
	 * Only read through getOffset. Only the knight sets it.
	 */
	private float offset = 0f;

	/**
	 * Holds AnimatedEntity sequence constants, not model animation numbers.
	 */
	private int currentSequence = AnimatedEntity.NONE;
	
	private boolean isLimited=false;
	
	/**
	 * End indices for death and pain, so those clips stop partway through, for example at 0.25 for
	 * the knight.
	 */
	private float maxDeathIndex=1f;
	
	private float maxPainIndex=1f;
	
	/**
	 * While true, setAnimation applies its parameters even if the sequence and the limited flag
	 * are unchanged.
	 */
	private boolean hidden=false;

	public int getId() {
		return id;
	}

	private AnimationAdapter() {
	}
	
	/**
	 * Each case matches the id its factory assigns. An unknown id, including 0, throws.
	 */
	public static AnimationAdapter createAdapterForId(int id) {
		switch (id) {
		case 1:
			return createHumanAdapter();
		case 2:
			return createGoblinAdapter();
		case 3:
			return createKnightAdapter();
		case 4:
			return createWraithAdapter();
		case 5:
			return createDemonAdapter();
		case 6:
			return createWolfAdapter();
		case 7:
			return createChestAdapter();
		case 8:
			return createInsectAdapter();
		case 9:
			return createOntraAdapter();
		case 10:
			return createCobraAdapter();
		case 11:
			return createDeathKnightAdapter();
		case 12:
			return createMonkAdapter();
		case 13:
			return createVultureAdapter();
		case 14:
			return createBoyAdapter();
		case 15:
			return createOrcAdapter();
		case 16:
			return createWorgAdapter();
		default:
			throw new RuntimeException("No adapter found for id: " + id);
		}
	}
	
	/**
	 * Each factory starts from the field defaults and overrides only what differs for that kind.
	 */
	public static AnimationAdapter createHumanAdapter() {
		AnimationAdapter man = new AnimationAdapter();
		man.id=1;
		man.stand = 1;
		man.pain = 4;
		man.runSpeed = 0.018f;
		man.defaultSpeed = 0.012f;
		return man;
	}

	public static AnimationAdapter createGoblinAdapter() {
		AnimationAdapter gob = new AnimationAdapter();
		gob.id=2;
		gob.runSpeed = 0.015f;
		gob.maxDeathIndex=0.5f;
		gob.attackWaitIndex=0.05f;
		gob.attackDivider=15f;
		gob.attackSpeed=0.03f;
		return gob;
	}

	public static AnimationAdapter createKnightAdapter() {
		AnimationAdapter kni = new AnimationAdapter();
		kni.id=3;
		kni.runSpeed = 0.015f;
		kni.pain = 4;
		kni.death = 16;
		kni.painSpeed=0.02f;
		kni.maxDeathIndex=0.25f;
		kni.maxPainIndex=0.25f;
		kni.attackSpeed=0.0325f;
		kni.deathSpeed=0.01f;
		kni.offset=10f;
		kni.attackDivider=10f;
		return kni;
	}

	public static AnimationAdapter createWraithAdapter() {
		AnimationAdapter wra = new AnimationAdapter();
		wra.id=4;
		wra.runSpeed = 0.015f;
		wra.pain = 4;
		wra.death = 16;
		wra.painSpeed=0.01f;
		wra.attackSpeed=0.06f;
		wra.maxDeathIndex=0.25f;
		wra.maxPainIndex=0.25f;
		wra.deathSpeed=0.01f;
		wra.weaponAnimOffset=1;
		wra.attackWaitIndex=0.15f;
		wra.attackDivider=10f;
		return wra;
	}

	public static AnimationAdapter createDemonAdapter() {
		AnimationAdapter dem = new AnimationAdapter();
		dem.id=5;
		dem.runSpeed = 0.0144f;
		dem.defaultSpeed = 0.0068f;
		dem.pain = 4;
		dem.death = 16;
		dem.maxDeathIndex=0.255f;
		dem.maxPainIndex=0.25f;
		dem.attackWaitIndex=0.03f;
		dem.painSpeed=0.009f;
		dem.deathSpeed=0.007f;
		dem.attackSpeed=0.0325f;
		dem.attackDivider=27f;
		return dem;
	}

	public static AnimationAdapter createWolfAdapter() {
		AnimationAdapter wol = new AnimationAdapter();
		wol.id=6;
		wol.runSpeed = 0.015f;
		wol.maxDeathIndex=0.85f;
		wol.attackSpeed=0.05f;
		wol.attackWaitIndex=0.03f;
		wol.attackDivider=30f;
		return wol;
	}

	public static AnimationAdapter createChestAdapter() {
		AnimationAdapter ches = new AnimationAdapter();
		ches.id=7;
		ches.defaultSpeed = 0.06f;
		ches.stand = 2;
		return ches;
	}

	public static AnimationAdapter createInsectAdapter() {
		AnimationAdapter scar = new AnimationAdapter();
		scar.id=8;
		scar.runSpeed = 0.015f;
		scar.attackSpeed = 0.03f;
		scar.painSpeed = 0.02f;
		scar.pain = 4;
		scar.death = 16;
		scar.attack = 8;
		scar.maxDeathIndex=0.25f;
		scar.maxPainIndex=0.25f;
		return scar;
	}

	public static AnimationAdapter createOntraAdapter() {
		AnimationAdapter ont = new AnimationAdapter();
		ont.id=9;
		ont.pain = 4;
		ont.death = 16;
		ont.attack = 10;
		ont.attackSpeed=0.04f;
		ont.runSpeed = 0.015f;
		ont.painSpeed=0.015f;
		ont.maxDeathIndex=0.25f;
		ont.maxPainIndex=0.3f;
		ont.attackWaitIndex=0.05f;
		ont.attackDivider=24f;
		ont.deathSpeed=0.008f;
		return ont;
	}

	public static AnimationAdapter createCobraAdapter() {
		AnimationAdapter cob = new AnimationAdapter();
		cob.id=10;
		cob.pain = 4;
		cob.death = 16;
		cob.runSpeed = 0.015f;
		cob.attackWaitIndex=0.4f;
		cob.attackDivider=3f;
		cob.attackSpeed=0.016f;
		cob.maxDeathIndex=0.22f;
		cob.maxPainIndex=0.10f;
		cob.painSpeed=0.005f;
		cob.deathSpeed=0.008f;
		return cob;
	}

	public static AnimationAdapter createDeathKnightAdapter() {
		AnimationAdapter dek = new AnimationAdapter();
		dek.id=11;
		dek.runSpeed = 0.015f;
		dek.pain = 4;
		dek.death = 16;
		dek.painSpeed=0.015f;
		dek.attackWaitIndex=0.2f;
		dek.maxDeathIndex=0.25f;
		dek.maxPainIndex=0.25f;		
		dek.attackSpeed=0.025f;
		dek.deathSpeed=0.007f;
		return dek;
	}

	public static AnimationAdapter createMonkAdapter() {
		AnimationAdapter mon = new AnimationAdapter();
		mon.id=12;
		mon.stand = 3;
		mon.run = 4;
		mon.pain = 7;		
		mon.runSpeed = 0.014f;
		return mon;
	}
	
	public static AnimationAdapter createVultureAdapter() {
		AnimationAdapter vul = new AnimationAdapter();
		vul.id=13;
		vul.stand = 4;
		vul.run = 2;
		vul.runSpeed = 0.018f;
		vul.defaultSpeed = 0.012f;
		return vul;
	}	
	
	public static AnimationAdapter createBoyAdapter() {
		AnimationAdapter boy = new AnimationAdapter();
		boy.id=14;
		boy.stand = 1;
		boy.run = 2;
		boy.pain = 1;		
		boy.runSpeed = 0.024f;
		boy.defaultSpeed = 0.020f;
		return boy;
	}
	
	public static AnimationAdapter createOrcAdapter() {
		AnimationAdapter orc = new AnimationAdapter();
		orc.id=15;
		orc.attack = 10;		
		orc.runSpeed = 0.013125f;
		orc.maxDeathIndex=0.75f;
		orc.maxPainIndex=0.50f;
		orc.attackWaitIndex=0.05f;
		orc.attackDivider=15f;
		orc.attackSpeed=0.02f;
		orc.weaponAnimAttack=8;
		orc.weaponAnimPain=4;
		orc.painSpeed=0.04f;
		return orc;
	}
	
	public static AnimationAdapter createWorgAdapter() {
		AnimationAdapter orc = new AnimationAdapter();
		orc.id=16;
		orc.stand = 1;
		orc.run = 2;
		orc.pain = 3;
		orc.attack = 4;
		orc.death = 5;
		// The values come to runSpeed 0.0225, attackDivider 45 and attackSpeed 0.03, so a limited
		// attack runs at about 0.00067.
		orc.runSpeed = 0.015f*1.5f;
		orc.attackWaitIndex=0.03f;
		orc.attackDivider=15f*3;
		orc.attackSpeed=0.02f*1.5f;	
		orc.painSpeed=0.02f;
		orc.maxDeathIndex=0.75f;
		return orc;
	}
	
	public boolean isMoving() {
		return currentSequence == AnimatedEntity.RUN;
	}

	public boolean isResting() {
		return currentSequence == AnimatedEntity.NONE;
	}

	public boolean isAttacking() {
		return isAttacking(false);
	}

	public boolean isDying() {
		return currentSequence == AnimatedEntity.DEATH;
	}
	
	/**
	 * A limited attack counts only when strict is true, and any other sequence gives false.
	 */
	public boolean isAttacking(boolean strict) {
		if (currentSequence == AnimatedEntity.ATTACK) {
			return (strict || !isLimited);
		} else {
			return false;
		}
	}

	public boolean isHit() {
		return currentSequence == AnimatedEntity.PAIN;
	}

	/**
	 * Movement is blocked while dying or hit. canTurn applies the same rule.
	 */
	public boolean canMove() {
		return !(currentSequence == AnimatedEntity.DEATH || currentSequence == AnimatedEntity.PAIN);
	}

	public boolean canTurn() {
		return !(currentSequence == AnimatedEntity.DEATH || currentSequence == AnimatedEntity.PAIN);
	}

	/**
	 * Sets an animation sequence. Sets all parameters that ar enecessary for
	 * rendering the animations.
	 * 
	 */
	public boolean setAnimation(AnimatedEntity eni,int sequence, boolean limited) {

		// Returning false here is also what AnimatedEntity.setAnimation returns, so its caller
		// knows nothing was changed.
		if (this.currentSequence == sequence && !hidden && this.isLimited==limited) {
			//
			// Nothing to do
			// ------------
			return false;
		}
		
		synchronized (this) {
			this.isLimited=limited;
			currentSequence = sequence;
			// Every sequence starts forward. A limited request makes the entity run the clip back
			// and forth instead of stopping at its end.
			eni.setReverse(false);
			eni.setEndless(limited);

				
			switch (sequence) {
			case AnimatedEntity.NONE:
				rageMode = false;
				eni.setAnimationType(none);
				eni.setAnimationSpeed(noneSpeed);
				eni.setClamping(true);
				eni.setMaxAnimationIndex(1f);
				break;

			case AnimatedEntity.DEFAULT:
				rageMode = false;
				eni.setAnimationType(defaulty);
				eni.setAnimationSpeed(defaultSpeed);
				eni.setClamping(true);
				eni.setMaxAnimationIndex(1f);
				break;

			case AnimatedEntity.STAND:
				rageMode = false;
				eni.setAnimationType(stand);
				eni.setAnimationSpeed(standSpeed);
				eni.setClamping(false);
				eni.setMaxAnimationIndex(1f);
				break;

			case AnimatedEntity.RUN:
				rageMode = false;
				eni.setAnimationType(run);
				eni.setAnimationSpeed(runSpeed);
				eni.setClamping(false);
				eni.setMaxAnimationIndex(1f);
				break;

			case AnimatedEntity.ATTACK:
				eni.setAnimationType(attack);
				if (limited) {
					// Endless is on and clamping is off here, so the short wait clip keeps
					// bouncing between 0 and attackWaitIndex.
					eni.setAnimationSpeed(attackSpeed / attackDivider);
					eni.setMaxAnimationIndex(attackWaitIndex);
					eni.setClamping(false);
				} else {
					// The rage check runs only when rage is off, and a random int below 2 turns it
					// on.
					if (!rageMode) {
						rageMode = Randomizer.randomInt(0, 10) < 2 ? true
								: false;
					}
					// Rage gives 1.5 times attackSpeed, for example 0.016 becomes 0.024. Otherwise
					// a random factor between 1 and 1.2 applies.
					float speed = attackSpeed
							* (rageMode ? 1.5f : Randomizer
									.randomFloat(1f, 1.2f));
					eni.setAnimationSpeed(speed);
					eni.setMaxAnimationIndex(1f);
					eni.setClamping(true);
					Logger.log("Enemy attacks with speed: " + speed);
				}

				break;

			case AnimatedEntity.PAIN:
				rageMode = false;
				eni.setAnimationType(pain);
				eni.setAnimationSpeed(painSpeed);
				eni.setClamping(true);
				eni.setMaxAnimationIndex(maxPainIndex);
				break;

			case AnimatedEntity.DEATH:
				rageMode = false;
				eni.setAnimationType(death);
				eni.setAnimationSpeed(deathSpeed);
				eni.setClamping(true);
				// Overrides the endless flag set from limited above, so death always plays once
				// and clamps.
				eni.setEndless(false);
				eni.setMaxAnimationIndex(maxDeathIndex);
				break;

			default:
				// isLimited, currentSequence, reverse and endless are already updated when this
				// throws.
				throw new RuntimeException("Unknown animation type: " + sequence);
			}

			return true;
		}
	}
	
	public void setHidden(boolean flag) {
		hidden=flag;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public float getOffset() {
		return offset;
	}

	/**
	 * Input and result are model animation numbers, as passed in by
	 * AnimatedEntity.getChildAnimation. For the orc, attack 10 becomes 8 and pain 5 becomes 4. For
	 * the wraith, any number other than 3 or 4 gains 1, so 3 becomes 4.
	 */
	public int getWeaponAnim(int anim) {
		if (anim == attack && weaponAnimAttack != 0) {
			anim = weaponAnimAttack;
		} else if (anim == pain && weaponAnimPain != 0) {
			anim = weaponAnimPain;
		} else {
			anim += weaponAnimOffset;
		}
		return anim;
	}

	public int getCurrentSequence() {
		return currentSequence;
	}

	/**
	 * Bypasses setAnimation, so the entity's speed, clamping and index are not touched.
	 * AnimatedEntity.restore calls this and then sets hidden, so the next setAnimation applies the
	 * parameters again.
	 */
	public void setCurrentSequence(int anim) {
		this.currentSequence = anim;
	}

}
