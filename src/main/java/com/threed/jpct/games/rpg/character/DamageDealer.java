/*
 * Resolves combat damage in both directions through static methods that share the player, sound
 * manager and damage indicator stored by inject, so inject has to run before any method that plays
 * a sound or shows damage. npcHit routes a player attack either to the long-range path or, for a
 * melee weapon with no dungeon door in the way, to the short-range path. Both paths scale the
 * item's damage by skills and attributes, roll a critical, apply the evil-NPC reduction and
 * subtract the result from the NPC's health. playerHit runs the reverse chain of protection roll,
 * blocking, defense and reflection, and tracks an escalating weapon stun across calls in
 * lastDamage and stunDivider.
 */
package com.threed.jpct.games.rpg.character;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.Arrow;
import com.threed.jpct.games.rpg.entities.Cobra;
import com.threed.jpct.games.rpg.entities.DeathKnight;
import com.threed.jpct.games.rpg.entities.Demon;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Goblin;
import com.threed.jpct.games.rpg.entities.Insect;
import com.threed.jpct.games.rpg.entities.Knight;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.Ontra;
import com.threed.jpct.games.rpg.entities.Orc;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.entities.Wolf;
import com.threed.jpct.games.rpg.entities.Worg;
import com.threed.jpct.games.rpg.entities.Wraith;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.DamageIndicator;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.CollisionMesh;
import com.threed.jpct.games.rpg.views.dungeon.DungeonDoorView;

public class DamageDealer {

	/**
	 * Set only through inject, and passed as the player argument of the positional sound calls in
	 * the sound-sequence methods.
	 */
	private static Player player;
	private static SoundManager soundManager;
	private static DamageIndicator indicator;
	/**
	 * Raw tick time of the last hit that did damage to the player; a gap of more than 4000 since
	 * then resets stunDivider.
	 */
	private static long lastDamage;
	/**
	 * Divides the weapon stun timeout. It starts at 1, grows by one with each damaging hit while a
	 * weapon is held, and is capped at 6, so hits in quick succession stun for ever shorter times.
	 */
	private static long stunDivider = 1;
	
	/**
	 * Reused scratch vector, so its contents only mean something within a single checkForObstacle
	 * call.
	 */
	private static SimpleVector tmp = new SimpleVector();

	public static void inject(Player player, SoundManager sound, DamageIndicator indicator) {
		DamageDealer.player = player;
		DamageDealer.soundManager = sound;
		DamageDealer.indicator = indicator;
	}

	public static int npcHit(Player player, Npc npc, Entity item) {
		
		// A dead NPC takes no damage and the call returns 0.
		if (npc.getAttributes().isDead()) return 0;
						
		if (item != null) {
					
			npc.heal();

			// Anything that is not a melee weapon, including any entity that is not a Weapon at
			// all, takes the long-range path and skips the obstacle test.
			if (!(item instanceof Weapon) || !((Weapon) item).isMeleeWeapon()) {

				return npcHitLongRange(player, npc, item);
				
			} else {
				
				if (!checkForObstacle(player, npc, (Weapon) item)) {
					
					return npcHitShortRange(player, npc, item);
					
				} else {
					
					Logger.log("Some obstacle between NPC and player, attack failed!");
				}				
			}
		}

		// Reached for a null item, or for a melee swing that a door blocked.
		return 0;
	}	

	
	/**
	 * Only in dungeon mode, casts a ray from the player toward the NPC and returns true only if
	 * the nearest object hit is a door view. Outside dungeons it returns false.
	 */
	private static boolean checkForObstacle(Player player, Npc npc, Weapon weapon) {
		
		if (player.isDungeonMode()) {
			
			// The direction is NPC position minus player position, normalized so that only the
			// distance argument limits the ray: a reach of 100 searches up to 150.
			tmp.set(player.getPosition());
			tmp.scalarMul(-1);
			tmp.add(npc.getPosition());
			tmp.normalize();
			
			Logger.log("Distance to enemy: "+tmp.length());
			
			Object3D obj = (Object3D)player.getCurrentLevel().getWorld().calcMinDistanceAndObject3D(player.getPosition(), tmp, weapon.getReach()*1.5f)[1];
			if (obj != null) {
								
				if (obj instanceof CollisionMesh) {
					// A hit on a collision mesh is attributed to its first parent, and that parent
					// is what gets tested for a door view.
					obj = obj.getParents()[0];
				}

				if (obj instanceof DungeonDoorView) {
					
					return true;
				}
				
			}
			
		}
		
		return false;
	}

	

	/**
	 * Picks a death sound by NPC class. The first matching instanceof wins, so the order of the
	 * branches matters, and an NPC of any other class plays nothing. The float argument differs
	 * per type, for example 0.2 for Wolf and 1.5 for Orc.
	 */
	public static void initiateDeathSequence(Npc npc) {
		if (npc instanceof Goblin) {
			soundManager.play(19, npc, player, 1f);
		}
		else if (npc instanceof Wolf) {
			soundManager.play(19, npc, player, 0.2f);
		}
		else if (npc instanceof Knight) {
			soundManager.play(19, npc, player, 0.4f);
		}
		else if (npc instanceof Wraith)  {
			soundManager.play(32, npc, player, 1f);		
		}
		else if (npc instanceof Insect)  {
			soundManager.play(28, npc, player, 1f);		
		}
		else if (npc instanceof Demon)  {
			soundManager.play(38, npc, player, 1f);		
		}
		else if (npc instanceof Ontra)  {
			soundManager.play(47, npc, player, 1f);		
		}
		else if (npc instanceof Cobra)  {
			soundManager.play(43, npc, player, 1f);		
		}
		else if (npc instanceof DeathKnight)  {
			soundManager.play(32, npc, player, 1.5f);		
		}
		else if (npc instanceof Orc)  {
			soundManager.play(68, npc, player, 1.5f);		
		}
		else if (npc instanceof Worg)  {
			soundManager.play(72, npc, player, 1f);		
		}
	}
	
	/**
	 * Same dispatch order as initiateDeathSequence, with hit sound ids instead of death sound ids.
	 */
	public static void initiateHitSequence(Npc npc) {
		if (npc instanceof Goblin) {
			soundManager.play(20, npc, player, 1f);
		}
		else if (npc instanceof Wolf)  {
			soundManager.play(20, npc, player, 0.2f);
		}
		else if (npc instanceof Knight)  {
			soundManager.play(20, npc, player, 0.4f);
		}
		else if (npc instanceof Wraith)  {
			soundManager.play(31, npc, player, 1f);
		}
		else if (npc instanceof Insect)  {
			soundManager.play(27, npc, player, 1f);
		}
		else if (npc instanceof Demon)  {
			soundManager.play(37, npc, player, 1f);
		}
		else if (npc instanceof Ontra)  {
			soundManager.play(46, npc, player, 1f);
		}
		else if (npc instanceof Cobra)  {
			soundManager.play(42, npc, player, 1f);
		}
		else if (npc instanceof DeathKnight)  {
			soundManager.play(31, npc, player, 1.5f);
		}
		else if (npc instanceof Orc)  {
			soundManager.play(67, npc, player, 1.5f);		
		}		
		else if (npc instanceof Worg)  {
			soundManager.play(70, npc, player, 1f);		
		}			
	}
	
	/**
	 * Chooses a hit sound by view name and falls back to a default sound for any name other than
	 * the two matched.
	 */
	public static void humanHit(Npc npc) {
		if (npc.getViewName().equals("female")) {
			soundManager.play(57, npc, player, 1f);
		}
		else if (npc.getViewName().equals("boy")) {
			soundManager.play(62, npc, player, 1f);
		}
		else {
			soundManager.play(23, npc, player, 1f);
		}
	}	

	/**
	 * Applies one NPC attack to the player. It does nothing while the player is inactive or
	 * scripted.
	 */
	public static void playerHit(Player player, Npc npc) {
		
		if (!player.isActive()) {
			Logger.log("Player not active, doing nothing!");
			return;
		}
		
		if (player.isScripted()) {
			Logger.log("Player is scripted, doing nothing!");
			return;
		}

		int dam = npc.getDamage();
		
		int battleRating = player.getAttributes().getModifiedProtection();
		
		// A negative protection would make min larger than battleRating, so it is rejected with an
		// exception instead.
		if (battleRating < 0) {
			throw new RuntimeException("Protection value below 0!?");
		}
		
		// Protection absorbs a random amount between two thirds of it and all of it, and at least
		// 30% of the raw damage always gets through. Example: damage 20 and protection 15 give min
		// 10; a roll of 12 leaves 8, which an evil NPC raises to 11, and max(11, 6) is 11.
		int min = (int) (battleRating / 1.5f);
		dam = Math.max(modifyDamage2Player(npc, dam - Randomizer.randomInt(min, battleRating)), (int)(dam*0.3f));

		Attributes attr = player.getAttributes();
		Skill skill = attr.getCombinedSkills();
		
		Weapon currentItem = player.getCurrentWeapon();
		
		// A shield counts as blocking only while a melee weapon is in hand.
		boolean shieldBlock;
		if (player.getCurrentShield() != null) {
			if (currentItem != null && currentItem.isMeleeWeapon()) {
				shieldBlock = true;
			} else {
				shieldBlock = false;
			}
		} else {
			shieldBlock = false;
		}
		
		// With a melee weapon, totalBlocking is a percent chance to cancel the hit; the later
		// steps still run on the zeroed value.
		if (currentItem != null && currentItem.isMeleeWeapon()) {
			if (skill.getTotalBlocking() > 0) {
				if (Randomizer.randomInt(0, 100) <= skill.getTotalBlocking()) {
					Logger.log("Attack blocked!");		
					dam = 0;
				}
			}
		}
		
		// When the shield blocks, the integer part of the block skill is added to defense.
		float protection = shieldBlock 
				? skill.getDefense()+(int) skill.getBlock() 
				: skill.getDefense();

		// Defense is a percentage cut plus a flat resistance term. Damage 40, defense 10 and
		// resistance 2 remove (int)(4 + 2) = 6, leaving 34.
		dam -= (int) (dam * protection / 100f + attr.getResistanceModifier(shieldBlock));

		if (dam > 0) {
			// On a reflection roll the player's damage is halved, and the same half is dealt to
			// the NPC, capped at the NPC's health minus one.
			if (skill.getReflection() > 0) {
				if (Randomizer.randomInt(0, 100) <= skill.getReflection()) {
					dam /= 2;
					int refDam = Math.min(npc.getAttributes().getHealth()-1, dam);
					npc.getAttributes().takeDamage(refDam);
					if (refDam > 0) {
						Logger.log("Half the damage reflected on NPC, half taken!");
						npc.damageNpc(null, true, player, refDam);
					}
				}
			}
		}
		
		// Invincibility still lets hits through but caps each one at 5.
		if (player.isInvincible() && dam > 5) {
			Logger.log("Player hit, but damage has been reduced to 5");
			dam = 5;
		}
		
		if (dam > 0) {
			
			// More than 4000 raw ticks since the last damaging hit restart the stun chain at full
			// length.
			if (Ticker.getRawTime()-lastDamage > 4000) {
				if (stunDivider != 1) {
					Logger.log("Resetting stun divider!");
				}
				stunDivider = 1;
			}
		
			soundManager.play(23, 0.2f, false);
			Logger.log("Player hit for " + dam + " points of damage, stun divider is "+stunDivider+"!");
			attr.takeDamage(dam);
			Weapon item = player.getCurrentWeapon();
			if (item != null) {
				long timeout = (long) (item.isMeleeWeapon() ? 1200 : 1800);
				// The timeout is set when the weapon is ready, and otherwise with a 30% chance.
				// The stunned skill cuts it by that percent and stunDivider divides the rest:
				// melee 1200 with stunned 25 and divider 2 gives 900 / 2 = 450.
				if (item.isReady() || Randomizer.random() < 0.3f) {
					item.setTimeout((long)(timeout - (skill.getStunned() * timeout) / 100) / stunDivider);
				}
				stunDivider++;
				if (stunDivider > 6) {
					stunDivider = 6;
				}
			}
			indicator.showDamage(player, npc);
			// Damage as a percent of max health. Above 20 the player shakes with strength relDam /
			// 5, capped at 10, so 30% gives 6.
			float relDam = dam*100f/attr.getMaxHealth();
			if (relDam > 20) {
				player.startShaking(Math.min(10, (int)((relDam / 50f) * 10f)), 2);
			}
			// Updated only on hits that did damage, so blocked hits do not extend the stun chain.
			lastDamage = Ticker.getRawTime();
		} else {
			soundManager.play(50, 0.2f, false);
			Logger.log("No damage taken!");
		}
	}

	/**
	 * Ranged damage grows by the shoot-damage percent, the shoot modifier and a fifth of the hit
	 * modifier.
	 */
	private static int npcHitLongRange(Player player, Npc npc, Entity item) {

		int dam = item.getDamage();

		Attributes attr = player.getAttributes();
		Skill skill = attr.getCombinedSkills();

		// Example: damage 10, shootDamage 50, shoot modifier 0.25 and hit modifier 1.25 give 10 +
		// (int)(10 * (0.5 + 0.25 + 0.25)) = 20.
		dam += (int) (dam * (skill.getShootDamage() / 100f + attr.getShootModifier() + attr.getHitModifier() / 5f));

		// The critical doubles damage before the evil reduction, so an evil NPC takes 0.8 of the
		// doubled value.
		if (skill.getShootCritical() > 0) {
			if (Randomizer.randomInt(0, 100) <= skill.getShootCritical()) {
				Logger.log("Critical hit!");		
				dam *= 2;
			}
		}

		dam = modifyDamage2Npc(npc, dam);

		// Zero or less plays the no-damage sound and returns 0 without touching the NPC's health
		// or any door.
		if (dam <= 0) {
			soundManager.play(51, npc, player, 1f);
			return 0;
		} else {
			// HIT_THEM_HARD multiplies landed damage by 20, and the multiplied value is both
			// applied and returned.
			if (Settings.HIT_THEM_HARD) {
				dam *= 20;
			}
			npc.getAttributes().takeDamage(dam);
			checkDoor(player, npc, item);
		}

		return dam;
	}

	/**
	 * After an arrow lands, a door the arrow passed through is toggled if it lies within 310 units
	 * of the NPC, is unlocked and has state 0.
	 */
	private static void checkDoor(Player player, Npc npc, Entity item) {
		if (item instanceof Arrow) {
			DungeonDoor door = ((Arrow) item).getPassedDoor();
			if (door != null) {
				if (npc.getPosition().distance(door.getPosition()) < 310 && !door.isLocked() && door.getState() == 0) {
					Logger.log("Opening door automagically!");
					door.toggleState(player, null, null, player.getCurrentLevel().getEntitySource());
				}
			}
		}
	}

	/**
	 * Uses the long-range formula with the roles swapped: the hit-damage percent, the full hit
	 * modifier and a fifth of the shoot modifier. If the NPC's attack was interrupted, the player
	 * is stunned first.
	 */
	private static int npcHitShortRange(Player player, Npc npc, Entity item) {
		
		int dam = item.getDamage();

		if (npc.attackInterrupted()) {
			player.setStunned();
		}

		Attributes attr = player.getAttributes();
		Skill skill = attr.getCombinedSkills();

		dam += (int) (dam * (skill.getHitDamage() / 100f + attr.getHitModifier() + attr.getShootModifier() / 5f));

		if (skill.getHitCritical() > 0) {
			if (Randomizer.randomInt(0, 100) <= skill.getHitCritical()) {
				Logger.log("Critical hit!");		
				dam *= 2;
			}
		}

		dam = modifyDamage2Npc(npc, dam);

		if (dam <= 0) {
			soundManager.play(51, npc, player, 1f);
			return 0;
		} else {
			if (Settings.HIT_THEM_HARD) {
				dam *= 20;
			}
			npc.getAttributes().takeDamage(dam);
		}

		return dam;
	}

	/**
	 * An evil NPC takes 80% of the damage, truncated, so 7 becomes 5.
	 */
	private static int modifyDamage2Npc(Npc npc, int base) {
		if (npc.isEvil()) {
			base = (int) (base * 0.8f);
		}
		return base;
	}

	/**
	 * An evil NPC deals 140% of the damage, truncated, so 7 becomes 9.
	 */
	private static int modifyDamage2Player(Npc npc, int base) {
		if (npc.isEvil()) {
			base = (int) (base * 1.4f);
		}
		return base;
	}

}
