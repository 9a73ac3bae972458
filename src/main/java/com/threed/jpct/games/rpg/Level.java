/*
 * Declares what the game expects from a playable area: rendering and per-frame processing with the
 * game's managers passed in, picking under the screen, messages tied to entities, gold and
 * experience totals, door and lever state, portal-based location change notification, and access
 * to its world, camera, placer and shape.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.dialog.DialogControl;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Portal;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;

import java.util.List;

public interface Level {

	public abstract boolean isDungeon();

	public abstract List<MessageData> getMessages();

	public abstract void setMessages(List<MessageData> data);

	public abstract void render(FrameBuffer buffer);

	public abstract void setApproximateNpcCount(int count);

	public abstract MessageData getMessageData(Entity entity);

	/**
	 * Takes the player, the frame buffer and every manager it may touch as arguments on each call,
	 * alongside the time value.
	 */
	public abstract void process(long millis, Player player, FrameBuffer buffer,
			AbstractGoldMine abstractGoldMine, AbstractGrabBag abstractGrabBag,
			AbstractMonsterLair abstractMonsterLair, AbstractTreasury abstractTreasury, GameIcons gameIcons,
			InventoryControl ic, SoundManager soundManager);

	public abstract boolean isTavern();

	public abstract boolean isSpecialMusic();

	public abstract void exitBuilding(Player player);

	public abstract void moveWeapon(long millis, Player player, AbstractMonsterLair abstractMonsterLair);

	public abstract void lockDoor(int door, int state);

	public abstract boolean fasterHealing(Player player);

	public abstract LevelType getLevelType();

	public abstract void removeLocationChangeListener(LocationChangeListener lcl);
	
	public abstract void addLocationChangeListener(LocationChangeListener lcl);
	
	/**
	 * Receives the Portal in the same form LocationChangeListener.locationChanged takes it,
	 * matching the add and remove methods above.
	 */
	public abstract void notifyLocationChangeListeners(Portal portal);

	public abstract void setupLever(int id, List<Integer> relatedTransport);
	
	public abstract Object3D getShape();
	
	public abstract void move(long currentTimeMillis, Player player, AbstractMonsterLair monsterLair, AbstractTreasury treasury);

	/**
	 * Resolves a pick from a screen position and center value into a PickResult; the inventory,
	 * container and dialog controls are passed alongside the player, monster lair and sound
	 * manager.
	 */
	public abstract PickResult pick(FrameBuffer fb, int posittion, int center, InventoryControl ic, ContainerControl cc,
			DialogControl dc, Player player, AbstractMonsterLair monsterLair, SoundManager soundManager);

	public abstract Camera getCamera();

	public abstract SimpleVector getCenter();

	public abstract int getTotalGold();

	/**
	 * Adds to the gold total, while experience has a setter instead of an adder.
	 */
	public abstract void addTotalGold(int abs);

	public abstract int getTotalExperience();

	public abstract void setTotalExperience(int exe);

	public abstract XWorld getWorld();

	public abstract Placer getPlacer();

	public abstract int getEntitySource();

	public abstract boolean isIndoor();

	public abstract int getApproximateNpcCount();

	public abstract int getId();

}
