/*
 * Holds one node of a skill tree: an id, a parent and a child list, label, text and type strings
 * keyed by language id, and a set of float bonuses. setValue loads the bonuses by column name and
 * maps each name to its setter through reflection. DamageDealer reads the bonuses as percentages
 * or chances from a combined skill, clear resets them to zero, and equality and hashing use the id
 * alone.
 */
package com.threed.jpct.games.rpg.character;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.util.IntegerC;
import com.threed.jpct.games.rpg.util.LanguageSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Skill {

	private int id;
	private boolean root;

	/**
	 * addChild appends to this list and sets the child's parent to this node.
	 */
	private List<Skill> children = new ArrayList<Skill>(1);
	private Skill parent = null;

	/**
	 * Keyed by the boxed language id from LanguageSupport. The getters look up Settings.language
	 * and return null when the current language has no entry.
	 */
	private Map<Integer, String> labels = new HashMap<Integer, String>();
	private Map<Integer, String> texts = new HashMap<Integer, String>();
	private Map<Integer, String> types = new HashMap<Integer, String>();

	/**
	 * DamageDealer uses defense, block, reflection, totalBlocking, stunned and the hit and shoot
	 * damage and critical values as percentages or percent chances.
	 */
	private float trade;
	private float defense;
	private float reflection;
	private float block;
	private float totalBlocking;
	private float health;
	private float speed;

	private float stunned;
	private float regeneration;
	private float lowRegeneration;

	private float hitDamage;
	private float hitCritical;
	private float hitFaster;

	private float shootDamage;
	private float shootCritical;
	private float shootFaster;

	private float effect;
	private float duration;
	
	/**
	 * Zeroes every bonus but leaves the id, tree links, texts and panel as they are.
	 */
	public void clear() {
		
		trade = 0;
		defense = 0;
		reflection = 0;
		block = 0;
		totalBlocking = 0;
		health = 0;
		speed = 0;
		stunned = 0;
		regeneration = 0;
		lowRegeneration = 0;
		hitDamage = 0;
		hitCritical = 0;
		hitFaster = 0;
		shootDamage = 0;
		shootCritical = 0;
		shootFaster = 0;
		effect = 0;
		duration = 0;
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public List<Skill> getChildren() {
		return children;
	}

	/**
	 * Also sets the child's back link so getParent works upward; adding the same skill twice
	 * stores it twice.
	 */
	public void addChild(Skill skill) {
		children.add(skill);
		skill.parent = this;
	}

	/**
	 * Converts the language code to an id before storing it, so a later call for the same language
	 * replaces the entry.
	 */
	public void addLabel(String lng, String label) {
		int id = LanguageSupport.getLanguageId(lng);
		labels.put(IntegerC.valueOf(id), label);
	}

	public void addText(String lng, String text) {
		int id = LanguageSupport.getLanguageId(lng);
		texts.put(IntegerC.valueOf(id), text);
	}

	public void addType(String lng, String type) {
		int id = LanguageSupport.getLanguageId(lng);
		types.put(IntegerC.valueOf(id), type);
	}

	public String getLabel() {
		return labels.get(IntegerC.valueOf(Settings.language));
	}

	public String getText() {
		return texts.get(IntegerC.valueOf(Settings.language));
	}

	public String getType() {
		return types.get(IntegerC.valueOf(Settings.language));
	}

	/**
	 * Builds the setter name by upper-casing the first character, so the column defense calls
	 * setDefense. The setter must take a primitive float, and any failure becomes a
	 * RuntimeException that names the column.
	 */
	public void setValue(String colName, float value) {
		try {
			Logger.log("Setting "+colName+" to "+value);
			String name = "set"+Character.toUpperCase(colName.charAt(0))+colName.substring(1);
			getClass().getMethod(name, float.class).invoke(this, value);
		} catch (Exception e) {
			throw new RuntimeException("No setter found for "+colName);
		}
	}

	public float getStunned() {
		return stunned;
	}

	public void setStunned(float stunned) {
		this.stunned = stunned;
	}

	public float getRegeneration() {
		return regeneration;
	}

	public void setRegeneration(float regeneration) {
		this.regeneration = regeneration;
	}

	public float getLowRegeneration() {
		return lowRegeneration;
	}

	public void setLowRegeneration(float lowRegeneration) {
		this.lowRegeneration = lowRegeneration;
	}

	public float getTrade() {
		return trade;
	}

	public void setTrade(float trade) {
		this.trade = trade;
	}

	public float getDefense() {
		return defense;
	}

	public void setDefense(float defense) {
		this.defense = defense;
	}

	public float getReflection() {
		return reflection;
	}

	public void setReflection(float reflection) {
		this.reflection = reflection;
	}

	public float getBlock() {
		return block;
	}

	public void setBlock(float block) {
		this.block = block;
	}

	public float getTotalBlocking() {
		return totalBlocking;
	}

	public void setTotalBlocking(float totalBlocking) {
		this.totalBlocking = totalBlocking;
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getHitDamage() {
		return hitDamage;
	}

	public void setHitDamage(float hitDamage) {
		this.hitDamage = hitDamage;
	}

	public float getHitCritical() {
		return hitCritical;
	}

	public void setHitCritical(float hitCritical) {
		this.hitCritical = hitCritical;
	}

	public float getHitFaster() {
		return hitFaster;
	}

	public void setHitFaster(float hitFaster) {
		this.hitFaster = hitFaster;
	}

	public float getShootDamage() {
		return shootDamage;
	}

	public void setShootDamage(float shootDamage) {
		this.shootDamage = shootDamage;
	}

	public float getShootCritical() {
		return shootCritical;
	}

	public void setShootCritical(float shootCritical) {
		this.shootCritical = shootCritical;
	}

	public float getShootFaster() {
		return shootFaster;
	}

	public void setShootFaster(float shootFaster) {
		this.shootFaster = shootFaster;
	}

	public float getEffect() {
		return effect;
	}

	public void setEffect(float effect) {
		this.effect = effect;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}
	
	private int panel;
	
	public void setPanel(int panel) {
		this.panel = panel;
	}
	
	public int getPanel() {
		return panel;
	}

	/**
	 * Equality rests on the id alone, consistent with hashCode, so two nodes with the same id are
	 * treated as equal in sets and maps even if their values differ.
	 */
	public boolean equals(Object other) {
		return other instanceof Skill && ((Skill)other).getId() == getId();
	}

	public int hashCode() {
		return getId();
	}
	
	public Skill getParent() {
		return parent;
	}

}
