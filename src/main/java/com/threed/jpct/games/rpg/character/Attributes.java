/*
 * Holds an entity's level, health, base stats, speed, item-derived modifiers and learned skills,
 * and derives effective values from them. The modified getters add each stored modifier's bonus to
 * the base stat, and speed is also scaled by the combined skill speed. process() is meant to be
 * called repeatedly with the elapsed time. Each call ages the modifiers, drops the inactive ones,
 * and restores health on a timer built from constitution and skills. updateCombinedSkills() keeps
 * combinedSkills as the per-field maximum over all skills and rebuilds maxHealth from
 * maxBaseHealth, so it must run after the skills or the base health change. persist() and
 * restore() write and read the fields in the same order.
 */
package com.threed.jpct.games.rpg.character;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.ItemAttributes;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The attributes of an entity.
 * 
 */
public class Attributes implements Persistable {

	/** The current level */
	private int level = 1;

	/** Current and maximum health */
	private int health = Settings.GOD_MODE ? 200000 : 50;
	/**
	 * Not authoritative: updateCombinedSkills() overwrites it with maxBaseHealth plus the combined
	 * skill health percentage.
	 */
	private int maxHealth = Settings.GOD_MODE ? 200000
			: 50;

	/** Something like a base level for health */
	private int maxBaseHealth = Settings.GOD_MODE ? 200000
			: 50;

	/** Experience points */
	private int experience = 0;

	/** Available skill points */
	private int skillPoints = 0;

	/** Some more attributes */
	private int strength = 10;
	private int constitution = 10;
	private int dexterity = 10;
	private int intelligence = 10;

	/** An base speed for the avatar */
	private float speed = 6f;

	/** Attribute modifiers, temporary and permanent */
	private List<ItemAttributes> modifiers = new ArrayList<ItemAttributes>(1);
	/**
	 * Scratch list for process(); it is emptied at the end of every call that fills it.
	 */
	private List<ItemAttributes> toRemove = new ArrayList<ItemAttributes>();

	/** Skills */
	private List<Skill> skills = new ArrayList<Skill>();
	/**
	 * Refreshed only by updateCombinedSkills(), so changing the list returned by getSkills()
	 * directly leaves it stale.
	 */
	private Skill combinedSkills = new Skill();

	/** Health regeneration */
	private long lastRegenerationTime = Ticker.getRawTime();
	/**
	 * Raw ticker time of the last regeneration step; fastHeal bypasses that timer.
	 */
	private boolean fastHeal = false;

	public Attributes() {
	}

	/**
	 * Has no base value, so with no modifiers the result is 0.
	 */
	public synchronized int getModifiedProtection() {
		int mod = 0;
		int mods = modifiers.size();
		for (int i = 0; i < mods; i++) {
			ItemAttributes ia = modifiers.get(i);
			mod += ia.getProtection();
		}
		return mod;
	}

	/**
	 * Adds each modifier's bonus to the base value, e.g. strength 10 with bonuses 3 and -1 gives
	 * 12.
	 */
	public synchronized int getModifiedStrength() {
		int mod = strength;
		int mods = modifiers.size();
		for (int i = 0; i < mods; i++) {
			ItemAttributes ia = modifiers.get(i);
			mod += ia.getStrengthBonus();
		}
		return mod;
	}

	public synchronized int getModifiedConstitution() {
		int mod = constitution;
		int mods = modifiers.size();
		for (int i = 0; i < mods; i++) {
			ItemAttributes ia = modifiers.get(i);
			mod += ia.getConstitutionBonus();
		}
		return mod;
	}

	public synchronized int getModifiedDexterity() {
		int mod = dexterity;
		int mods = modifiers.size();
		for (int i = 0; i < mods; i++) {
			ItemAttributes ia = modifiers.get(i);
			mod += ia.getDexterityBonus();
		}
		return mod;
	}

	public float getHitModifier() {
		return getModifiedStrength() / 100f;
	}

	public float getShootModifier() {
		return getModifiedDexterity() / 100f;
	}

	/**
	 * The dexterity share uses integer division, e.g. constitution 10 and dexterity 14 give (10 +
	 * 14/5) / 100 = (10 + 2) / 100 = 0.12.
	 */
	public float getResistanceModifier(boolean addDexterity) {
		float base = getModifiedConstitution();
		if (addDexterity) {
			base += getModifiedDexterity() / 5;
		}
		return base / 100f;
	}

	public synchronized float getModifiedSpeed() {
		float mod = speed;
		int mods = modifiers.size();
		for (int i = 0; i < mods; i++) {
			ItemAttributes ia = modifiers.get(i);
			mod += ia.getSpeedBonus();
		}
		// The skill percentage also scales the modifier bonuses, e.g. speed 6 with bonus 1 and
		// skill speed 20 gives 7 + 0.2 * 7 = 8.4.
		mod += (combinedSkills.getSpeed() / 100f) * mod;
		return mod;
	}

	/**
	 * Processes the modifiers and the health regeneration depending on the
	 * time that has elapsed since the last call to this method. Regeneration
	 * is skipped if 'skipRegeneration' equals 'true'.
	 */
	public synchronized void process(long time, boolean skipRegeneration,
			Player player) {
		// Clean up modifiers
		int mods = modifiers.size();
		// Expired modifiers are collected rather than removed in place, so the indexed loop over
		// the size captured above stays valid.
		for (int i = 0; i < mods; i++) {
			ItemAttributes ia = modifiers.get(i);
			ia.process(time);
			if (!ia.isActive()) {
				toRemove.add(ia);
			}
		}

		// Remove inactive modifiers from the list
		if (toRemove.size() > 0) {
			// Any expiry clears the player's current item, whichever modifier ran out.
			player.setCurrentItem(null);
			modifiers.removeAll(toRemove);
			Logger.log("Removed " + toRemove.size() + " modifier(s) from attributes!");
			toRemove.clear();
		}

		if (!skipRegeneration) {
			// Regeneration
			if (health < maxHealth) {

				Skill skills = getCombinedSkills();

				// Healing regeneration
				long now = Ticker.getRawTime();

				// Uses raw constitution, not the modified value, e.g. constitution 10 gives 3000 -
				// 0.5 * 600 = 2700 ms.
				long base = (long) (3000f - (constitution / 20f) * 600f);
				// Example: regeneration 10 and modified constitution 10 give 2700 * (0.1 + 0.1 /
				// 2) = 405, so healDur is 2295 ms.
				long diffAsFraction = (long) (base * ((skills.getRegeneration() / 100f) + (getResistanceModifier(false) / 2f)));

				long healDur = base - diffAsFraction;

				// Below half health the interval shrinks by the low-regeneration percentage, e.g.
				// 20 turns 2295 into 2295 - 459 = 1836 ms.
				if (maxHealth / 2 > health) {
					// Faster regeneration if the amount of damage is high
					if (skills.getLowRegeneration() > 0f) {
						healDur -= (long) (healDur * skills.getLowRegeneration() / 100f);
					}
				}

				// The timestamp is only updated while wounded, so the first step after taking
				// damage can fire at once if the entity was at full health for longer than
				// healDur. Fast heal adds the elapsed time as health on every call; otherwise one
				// point is added per interval, and heal() caps both.
				if (now - lastRegenerationTime >= healDur || fastHeal) {
					Logger.log("Healing after " + healDur + "ms");
					heal((fastHeal) ? (int) time : 1);
					lastRegenerationTime = now;
				}
			}
		}
	}

	/**
	 * Uses the iterator's remove() so the list can shrink during the loop without a concurrent
	 * modification error.
	 */
	public synchronized void clearPermanentModifiers() {
		for (Iterator<ItemAttributes> iterator = modifiers.iterator(); iterator.hasNext();) {
			ItemAttributes mod = iterator.next();
			if (mod.isPermanent()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Marking it permanent keeps it through clearNonPermanentModifiers(), which addModifier() and
	 * fullyHeal() call.
	 */
	public synchronized void addPermanentModifier(ItemAttributes mod) {
		mod.setPermanent();
		modifiers.add(mod);
	}

	/**
	 * Any health bonus is applied once, at once. Only a copy with an effect is stored, and storing
	 * it first drops every non-permanent modifier, so at most one temporary modifier is kept.
	 * process() ages the stored copy, not the instance passed in.
	 */
	public synchronized void addModifier(ItemAttributes modifier) {
		if (!modifiers.contains(modifier)) {
			ItemAttributes mod = modifier.cloneAttributes();
			if (mod.getHealthBonus() != 0) {
				heal(mod.getHealthBonus());
			}
			if (mod.hasEffect()) {
				clearNonPermanentModifiers();
				modifiers.add(mod);
			}
			Logger.log("Added modifier " + mod + " to attributes!");
		}
	}

	public List<Skill> getSkills() {
		return skills;
	}

	/**
	 * Duplicates are ignored, but the combined skills and maxHealth are recomputed either way.
	 */
	public void addSkill(Skill skill) {
		if (!skills.contains(skill)) {
			skills.add(skill);
		}
		updateCombinedSkills();
	}

	/**
	 * Does nothing at zero, so the count never goes negative.
	 */
	public void useSkillPoint() {
		if (skillPoints > 0) {
			skillPoints--;
		}
	}

	public void levelUp() {
		level++;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Health is clamped at 0, so isDead() and getPercentage() never see negative values from this
	 * path.
	 */
	public void takeDamage(int damage) {
		health -= damage;
		Logger.log("Entity takes " + damage + " points of damage!");
		if (health <= 0) {
			health = 0;
			Logger.log("Entity is dead!");
		}
	}

	/**
	 * Never raises health above maxHealth.
	 */
	public void heal(int amount) {
		int newHealth = health + amount;
		if (newHealth > maxHealth) {
			health = maxHealth;
		} else {
			health = newHealth;
		}
	}

	/**
	 * A later updateCombinedSkills() still raises maxHealth by the skill health percentage.
	 */
	public void setInitialHealth(int maxHealth) {
		health = maxHealth;
		this.maxHealth = maxHealth;
		this.maxBaseHealth = maxHealth;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getHealth() {
		return health;
	}

	/**
	 * Overwritten by the next updateCombinedSkills() call.
	 */
	public void setMaxHealth(int health) {
		maxHealth = health;
	}

	public int getMaxHealth() {
		return maxHealth;
	}

	public void fullyHeal() {
		health = maxHealth;
		clearNonPermanentModifiers();
	}

	/**
	 * The recompute raises health along with maxHealth only if the entity was at full health.
	 */
	public void increaseMaxBaseHealth(int toAdd) {
		maxBaseHealth += toAdd;
		updateCombinedSkills();
	}

	public void setMaxBaseHealth(int health) {
		this.maxBaseHealth = health;
		updateCombinedSkills();
	}

	public int getMaxBaseHealth() {
		return maxBaseHealth;
	}

	public boolean isDead() {
		return health <= 0;
	}

	public boolean isWounded() {
		return health < maxHealth;
	}

	/**
	 * A maxHealth of 0 yields NaN or Infinity from the float division.
	 */
	public float getPercentage() {
		return health / (float) maxHealth;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public int getConstitution() {
		return constitution;
	}

	public void setConstitution(int constitution) {
		this.constitution = constitution;
	}

	public int getDexterity() {
		return dexterity;
	}

	public void setDexterity(int dexterity) {
		this.dexterity = dexterity;
	}

	public int getIntelligence() {
		return intelligence;
	}

	public void setIntelligence(int intelligence) {
		this.intelligence = intelligence;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public void persist(PersistorStream os) throws Exception {
		// The field order here must match the reads in restore().
		os.write(level);
		os.write(health);
		os.write(maxHealth);
		os.write(maxBaseHealth);
		os.write(strength);
		os.write(constitution);
		os.write(dexterity);
		os.write(intelligence);
		os.write(speed);
		os.write(experience);
		os.write(skillPoints);

		os.write(skills.size());
		Iterator<Skill> iter = skills.iterator();
		while (iter.hasNext()) {
			Skill skill = iter.next();
			os.write(skill.getId());
		}

		// Only a presence flag is written here; the list itself is reached through
		// getPersistableChildren() and read back with Restorer.restoreNext().
		if (modifiers != null && modifiers.size() != 0) {
			os.write(true);
		} else {
			os.write(false);
		}
	}

	@Override
	public void restore(RestorerStream is, PersistenceContext ctx)
			throws Exception {
		level = is.readInt();
		health = is.readInt();
		maxHealth = is.readInt();
		maxBaseHealth = is.readInt();
		strength = is.readInt();
		constitution = is.readInt();
		dexterity = is.readInt();
		intelligence = is.readInt();
		speed = is.readFloat();

		experience = is.readInt();
		skillPoints = is.readInt();

		skills.clear();
		int skillsNum = is.readInt();
		for (int i = 0; i < skillsNum; i++) {
			int id = is.readInt();
			// Ids that the skill tree cannot resolve are dropped.
			Skill skill = ctx.getSkillTree().getSkill(id);
			if (skill != null) {
				skills.add(skill);
			}
		}

		boolean hasModifiers;
		// Data of version 1 carries no flag, so a modifier list is always read next.
		if (ctx.getVersion() == 1) {
			// Version 1 has no flag, the modifiers always follow
			hasModifiers = true;
		} else {
			hasModifiers = is.readBoolean();
		}

		modifiers.clear();
		if (hasModifiers) {
			// May return null, which leaves the modifier list empty.
			PersistableList<?> cl = (PersistableList<?>) Restorer.restoreNext(is, ctx);
			if (cl != null && cl.size() > 0) {
				Logger.log("Reading modifiers: " + cl.size());
				PersistableList<ItemAttributes> modList = (PersistableList<ItemAttributes>) cl;
				Iterator<?> iter = modList.iterator();
				while (iter.hasNext()) {
					ItemAttributes ia = (ItemAttributes) iter.next();
					modifiers.add(ia);
				}
			}
		}

		// Rebuilds combinedSkills and maxHealth from the restored skills; if the restored health
		// equals the restored maxHealth, health is raised along with it.
		updateCombinedSkills();
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		// Returns null when there are no modifiers, which matches the false flag written by
		// persist().
		if (modifiers != null && modifiers.size() != 0) {
			return PersistableFactory.getPersistableList(modifiers);
		} else {
			return null;
		}
	}

	public void setExperience(int xp) {
		experience = xp;
	}

	public void addExperience(int amount) {
		experience += amount;
	}

	public int getExperience() {
		return experience;
	}

	public void setSkillPoints(int points) {
		skillPoints = points;
	}

	public int getSkillPoints() {
		return skillPoints;
	}

	public void incSkillPoints() {
		skillPoints++;
	}

	public Skill getCombinedSkills() {
		return combinedSkills;
	}

	/**
	 * Each field holds the highest value of any single skill, not a sum, e.g. skill health 10 and
	 * 25 give 25. maxHealth is then rounded half up, e.g. base 50 with health 25 gives 50 +
	 * (int)(12.5 + 0.5) = 63.
	 */
	public Skill updateCombinedSkills() {
		combinedSkills.clear();

		int max = skills.size();
		boolean fullHealth = false;
		// Captured before maxHealth changes so that an entity at full health stays at full health.
		if (health == maxHealth) {
			fullHealth = true;
		}

		// Look for the strongest effect
		for (int i = 0; i < max; i++) {
			Skill skill = skills.get(i);
			if (skill.getBlock() > combinedSkills.getBlock()) {
				combinedSkills.setBlock(skill.getBlock());
			}
			if (skill.getDefense() > combinedSkills.getDefense()) {
				combinedSkills.setDefense(skill.getDefense());
			}
			if (skill.getTrade() > combinedSkills.getTrade()) {
				combinedSkills.setTrade(skill.getTrade());
			}
			if (skill.getReflection() > combinedSkills.getReflection()) {
				combinedSkills.setReflection(skill.getReflection());
			}
			if (skill.getTotalBlocking() > combinedSkills.getTotalBlocking()) {
				combinedSkills.setTotalBlocking(skill.getTotalBlocking());
			}
			if (skill.getHealth() > combinedSkills.getHealth()) {
				combinedSkills.setHealth(skill.getHealth());
			}
			if (skill.getSpeed() > combinedSkills.getSpeed()) {
				combinedSkills.setSpeed(skill.getSpeed());
			}
			if (skill.getStunned() > combinedSkills.getStunned()) {
				combinedSkills.setStunned(skill.getStunned());
			}
			if (skill.getRegeneration() > combinedSkills.getRegeneration()) {
				combinedSkills.setRegeneration(skill.getRegeneration());
			}
			if (skill.getLowRegeneration() > combinedSkills
					.getLowRegeneration()) {
				combinedSkills.setLowRegeneration(skill.getLowRegeneration());
			}
			if (skill.getHitDamage() > combinedSkills.getHitDamage()) {
				combinedSkills.setHitDamage(skill.getHitDamage());
			}
			if (skill.getHitCritical() > combinedSkills.getHitCritical()) {
				combinedSkills.setHitCritical(skill.getHitCritical());
			}
			if (skill.getHitFaster() > combinedSkills.getHitFaster()) {
				combinedSkills.setHitFaster(skill.getHitFaster());
			}
			if (skill.getShootDamage() > combinedSkills.getShootDamage()) {
				combinedSkills.setShootDamage(skill.getShootDamage());
			}
			if (skill.getShootCritical() > combinedSkills.getShootCritical()) {
				combinedSkills.setShootCritical(skill.getShootCritical());
			}
			if (skill.getShootFaster() > combinedSkills.getShootFaster()) {
				combinedSkills.setShootFaster(skill.getShootFaster());
			}
			if (skill.getEffect() > combinedSkills.getEffect()) {
				combinedSkills.setEffect(skill.getEffect());
			}
			if (skill.getDuration() > combinedSkills.getDuration()) {
				combinedSkills.setDuration(skill.getDuration());
			}
		}

		maxHealth = maxBaseHealth
				+ (int) (maxBaseHealth * (combinedSkills.getHealth() / 100f) + 0.5f);
		if (fullHealth) {
			health = maxHealth;
		}

		return combinedSkills;
	}

	public boolean isFastHeal() {
		return fastHeal;
	}

	public void setFastHeal(boolean fastHeal) {
		this.fastHeal = fastHeal;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The output order is level/health/strength/dexterity/constitution/intelligence, with
		// dexterity before constitution.
		sb.append(level).append("/");
		sb.append(health).append("/");
		sb.append(strength).append("/");
		sb.append(dexterity).append("/");
		sb.append(constitution).append("/");
		sb.append(intelligence);
		return sb.toString();
	}

	/**
	 * Permanent modifiers survive; iterator removal keeps the loop valid while the list shrinks.
	 */
	private void clearNonPermanentModifiers() {
		for (Iterator<ItemAttributes> iterator = modifiers.iterator(); iterator.hasNext();) {
			ItemAttributes attrs = iterator.next();
			if (!attrs.isPermanent()) {
				iterator.remove();
			}
		}
	}

}
