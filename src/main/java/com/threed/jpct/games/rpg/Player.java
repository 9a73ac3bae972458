/*
 * Declares the user-controlled avatar as a Persistable. It covers position, rotation and view
 * rotation, click and movement input, the equipped weapon, shield and item, gold, attributes,
 * combat and state flags, and per-frame move and process calls. In the shown Picker, getPosition
 * and getRotation().getZAxis make the player the listener for positional sounds. Picker also pays
 * nugget gold through addGold and checks isNearEnemies before a dead NPC's loot is shown.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.Shield;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * The player avatar currently controlled by the user.
 */
public interface Player extends Persistable {

	
	public void push();
	
	public void pop();

	public SimpleVector getPosition();
	
	public void setPosition(SimpleVector pos);
	
	/**
	 * Picker calls getZAxis on the returned matrix with its own scratch vector, so the listener
	 * direction follows the player's rotation.
	 */
	public Matrix getRotation();
	
	public void setMovementAttributes(FrameBuffer buffer);
	
	public int getXMovement();
	
	public int getXClick();
	
	public int getYClick();
	
	public int getYMovement();
	
	public float getMoveSpeed();
	
	public Weapon getCurrentWeapon();
	
	public Shield getCurrentShield();
	
	public void setCurrentWeapon(Weapon weapon, ViewManager viewMgr);
	
	public void setCurrentShield(Shield shield, ViewManager viewMgr);
	
	public void applyEquipment(ViewManager viewMgr, Item helmet, Item armor, Item legs, Item boots, Item gloves, Item mw, Item ow, Item ring, Item amulet, boolean underwater);

	public void setCurrentItem(Item item);
	
	public Item getCurrentItem();
	
	public SimpleVector getLastMove();
	
	public boolean isInvincible();
	
	public void setInvincible();
	
	public boolean move(World world, AbstractLocation location, FastList<ViewObject> pickables, long start, boolean run);
	
	public void process(Camera cam, AbstractLocation zone, FastList<ViewObject> pickables, long time);
	
	public void turn();
	
	public String getName();
	
	public void setName(String name);
	
	public FastList<Weapon> getWeapons();
	
	public boolean isAttacking();
	
	public void setAttacking(boolean b);
		
	public void setCurrentBuilding(Deployable d);
	
	public Deployable getCurrentBuilding();
	
	public boolean isActive();
	
	public void setActive(boolean active);
	
	public int getGold();
	
	/**
	 * Picker passes the truncated nugget value here, for example 36 for a nugget of scale 1.5.
	 */
	public void addGold(int gold);
	
	public void spendGold(int gold);
	
	public void setGold(int gold);
	
	public void setCurrentLevel(Level level);
	
	public Level getCurrentLevel();
	
	public void alignOrientation(Entity player, float theta);
	
	public boolean isNearEnemies();
		
	public void consumeClick();
	
	public void setNearEnemies(boolean nearEnemies);
	
	public void setThreatened(boolean threatened);
	
	public boolean isThreatened();
	
	public boolean isDead();
	
	public void setStunned();
	
	public boolean isStunned();
	
	public boolean attack();
	
	public void setRotation(Matrix rotation);

	public void setScripted(boolean scripted);
	
	public boolean isScripted();

	public void setWaitForRelease(boolean waitForRelease);
	
	public boolean isWaitForRelease();

	public Attributes getAttributes();

	public void setAttributes(Attributes attributes);

	public void assignAttributes(Attributes attributes);
	
	public void moveIndoor();
	
	public void startShaking(int intensity, int direction);
	
	public Matrix getViewRotation();
	
	public void setFlyMode(boolean fly);
	
	public void setDungeonMode(boolean dungeonMode);
	
	public boolean isDungeonMode();

	public void heartBeat(SoundManager soundMgr);

	public void resetControls();

	public boolean isTarget();
	
	public void setTarget(boolean target);

	/**
	 * backup returns an Object[] that restore takes back, so the two must agree on the array's
	 * layout.
	 */
	public Object[] backup();
	
	public void restore(Object[] backup);

}
