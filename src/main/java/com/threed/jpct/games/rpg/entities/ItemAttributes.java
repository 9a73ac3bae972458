package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

import java.util.List;

/**
 * An item can add some attributes to the player in different ways. This is
 * managed here.
 */
public class ItemAttributes implements Persistable {

	/**
	 * Value for always on items a.k.a. permantent
	 */
	private static final int ALWAYS_ON = -999;

	/**
	 * A dummy object to prevent nullcheck when needed
	 */
	private static ItemAttributes DUMMY = new ItemAttributes();

	/**
	 * Attributes thrown by this items
	 */
	private int healthBonus = 0;
	private int strengthBonus = 0;
	private int speedBonus = 0;
	private int dexterityBonus = 0;
	private int constitutionBonus = 0;
	private int protection = 0;
	private int damage = 0;
	private int weight = 0;

	/**
	 * Is this a bow or similar?
	 */
	private boolean ranged = false;

	/**
	 * Is this a two handed weapon?
	 */
	private boolean twoHanded = false;

	/**
	 * Is this a blunt weapon?
	 */
	private boolean blunt = false;

	/**
	 * Duration of this item's effect. Can be unlimited!
	 */
	private long duration = 0;

	/**
	 * Sub-id of the item
	 */
	private int subId = 0;

	/**
	 * Scaling
	 */
	private float scale = 1.0f;

	/**
	 * Nice to have for a wand of whatever...
	 */
	private int additionalColor = 0;

	private int magicColor = 0;

	/**
	 * Returns a dummy instance
	 */
	public static ItemAttributes getDummyAttributes() {
		// One shared instance; any setter called on it changes the dummy for every caller.
		return DUMMY;
	}

	/**
	 * Clones this object
	 */
	public ItemAttributes cloneAttributes() {
		// Every field must be copied here; a new field left out would silently reset to its
		// default in clones.
		ItemAttributes attr = new ItemAttributes();
		attr.healthBonus = healthBonus;
		attr.strengthBonus = strengthBonus;
		attr.speedBonus = speedBonus;
		attr.duration = duration;
		attr.dexterityBonus = dexterityBonus;
		attr.constitutionBonus = constitutionBonus;
		attr.subId = subId;
		attr.damage = damage;
		attr.scale = scale;
		attr.protection = protection;
		attr.ranged = ranged;
		attr.blunt = blunt;
		attr.additionalColor = additionalColor;
		attr.twoHanded = twoHanded;
		attr.weight = weight;
		attr.magicColor = magicColor;
		return attr;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof ItemAttributes)) {
			return false;
		} else {
			ItemAttributes tmp = (ItemAttributes) o;
			// Scale is compared with == on floats, so scales that differ only by rounding make two
			// attribute sets unequal.
			if (tmp.healthBonus == healthBonus
					&& tmp.strengthBonus == strengthBonus
					&& tmp.duration == duration && tmp.speedBonus == speedBonus
					&& tmp.dexterityBonus == dexterityBonus
					&& tmp.constitutionBonus == constitutionBonus
					&& tmp.subId == subId && tmp.damage == damage
					&& tmp.protection == protection && tmp.ranged == ranged
					&& tmp.blunt == blunt && tmp.scale == scale
					&& tmp.additionalColor == additionalColor
					&& tmp.twoHanded == twoHanded && tmp.weight == weight
					&& tmp.magicColor == magicColor) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		// Uses only fields that equals also compares, so equal objects always share a hash code.
		return healthBonus + subId;
	}

	/**
	 * Process this item's effect
	 */
	public void process(long time) {
		if (duration != ALWAYS_ON) {
			// A negative remainder is clamped to 0, so an expired effect reads as inactive rather
			// than negative. The permanent marker is never counted down.
			duration -= time;
			if (duration < 0)
				duration = 0;
		}
	}

	/**
	 * Returns true if the current effect has any
	 */
	public boolean hasEffect() {
		// An expired duration (0) means no effect regardless of bonuses. Health, protection and
		// damage are not counted here, only the four stat bonuses.
		return duration == 0 ? false : constitutionBonus != 0
				|| strengthBonus != 0 || speedBonus != 0 || dexterityBonus != 0;
	}

	/**
	 * Checks if this effect is currently active
	 */
	public boolean isActive() {
		// The permanent marker is negative, so it needs its own test beside the positive-remainder
		// check.
		return duration > 0 || duration == ALWAYS_ON;
	}

	/**
	 * Returns true if the effect is permanent
	 */
	public boolean isPermanent() {
		return duration == ALWAYS_ON;
	}

	/**
	 * Makes this effect permantent
	 */
	public void setPermanent() {
		// Uses the -999 marker, so setDuration(-999) would also make the effect permanent.
		duration = ALWAYS_ON;
	}

	/**
	 * Sets the value for the health-bonus
	 */
	public void setHealthBonus(int healthBonus) {
		this.healthBonus = healthBonus;
	}

	/**
	 * Returns the value for the health-bonus
	 */
	public int getHealthBonus() {
		return healthBonus;
	}

	/**
	 * Sets the value for the strength-bonus
	 */
	public void setStrengthBonus(int strengthBonus) {
		this.strengthBonus = strengthBonus;
	}

	/**
	 * Returns the value for the strength-bonus
	 */
	public int getStrengthBonus() {
		return strengthBonus;
	}

	/**
	 * Sets the value for the speed-bonus
	 */
	public void setSpeedBonus(int speedBonus) {
		this.speedBonus = speedBonus;
	}

	/**
	 * Returns the value for the speed-bonus
	 */
	public int getSpeedBonus() {
		return speedBonus;
	}

	/**
	 * Sets the value for the duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Returns the value for the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Sets the value for the dexterity-bonus
	 */
	public void setDexterityBonus(int dexBonus) {
		this.dexterityBonus = dexBonus;
	}

	/**
	 * Returns the value for the dexterity-bonus
	 */
	public int getDexterityBonus() {
		return dexterityBonus;
	}

	/**
	 * Sets the value for the constitution-bonus
	 */
	public void setConstitutionBonus(int conBonus) {
		this.constitutionBonus = conBonus;
	}

	/**
	 * Returns the value for the constitution-bonus
	 */
	public int getConstitutionBonus() {
		return constitutionBonus;
	}

	/**
	 * Sets the value for the sub-id
	 */
	public void setSubId(int subId) {
		this.subId = subId;
	}

	/**
	 * Returns the sub-id if an item has one
	 */
	public int getSubId() {
		return subId;
	}

	/**
	 * Returns the protection value.
	 */
	public int getProtection() {
		return protection;
	}

	/**
	 * Sets the protection value.
	 */
	public void setProtection(int protection) {
		this.protection = protection;
	}

	/**
	 * Returns the damage value.
	 */
	public int getDamage() {
		return damage;
	}

	/**
	 * Sets the damage value.
	 */
	public void setDamage(int damage) {
		this.damage = damage;
	}

	/**
	 * Persistence logic
	 */
	public void persist(PersistorStream out) throws Exception {
		// The write order is the file format; restore must read the same fields in the same order
		// and types, and adding a field breaks older saves.
		out.write(healthBonus);
		out.write(strengthBonus);
		out.write(speedBonus);
		out.write(dexterityBonus);
		out.write(constitutionBonus);
		out.write(duration);
		out.write(subId);
		out.write(damage);
		out.write(protection);
		out.write(ranged);
		out.write(blunt);
		out.write(scale);
		out.write(additionalColor);
		out.write(magicColor);
		out.write(twoHanded);
		out.write(weight);
	}

	/**
	 * Restore logic
	 */
	public void restore(RestorerStream in, PersistenceContext context)
			throws Exception {
		// Must mirror persist exactly: duration is a long, three flags are booleans and scale is a
		// float.
		healthBonus = in.readInt();
		strengthBonus = in.readInt();
		speedBonus = in.readInt();
		dexterityBonus = in.readInt();
		constitutionBonus = in.readInt();
		duration = in.readLong();
		subId = in.readInt();
		damage = in.readInt();
		protection = in.readInt();
		ranged = in.readBoolean();
		blunt = in.readBoolean();
		scale = in.readFloat();
		additionalColor = in.readInt();
		magicColor = in.readInt();
		twoHanded = in.readBoolean();
		weight = in.readInt();
	}

	public List<Persistable> getPersistableChildren() {
		return null;
	}

	public String toString() {
		return subId + "/" + healthBonus + "/" + strengthBonus + "/"
				+ speedBonus + "/" + dexterityBonus + "/" + constitutionBonus
				+ "/" + duration;
	}

	public void setRanged(boolean ranged) {
		this.ranged = ranged;
	}

	public boolean isRanged() {
		return ranged;
	}

	public void setBlunt(boolean blunt) {
		this.blunt = blunt;
	}

	public boolean isBlunt() {
		return blunt;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public int getAdditionalColor() {
		return additionalColor;
	}

	public void setAdditionalColor(int additionalColor) {
		this.additionalColor = additionalColor;
	}

	public void setTwoHanded(boolean twoHanded) {
		this.twoHanded = twoHanded;
	}

	public boolean isTwoHanded() {
		return twoHanded;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getMagicColor() {
		return magicColor;
	}

	public void setMagicColor(int magicColor) {
		this.magicColor = magicColor;
	}

}
