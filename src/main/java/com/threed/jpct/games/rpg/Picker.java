/*
 * Turns a click at screen pixel (xx, yy) into a world pick and carries out its game effects. The
 * full pick first enables collision on visible, non-obstacle pickable views. It then casts a ray
 * from the camera through the pixel, resolves a collision mesh to its master view and lets
 * PickHandler classify the entity. Next, the branch for that code adds items or gold, toggles a
 * lever, opens a chest or dialog, or posts a message. Finally endPicking switches collision back
 * off and hides the picked view if it is removable. All state is static: the scratch vectors,
 * lastPicked and one PickResult that every call returns and overwrites.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.astar.DungeonMap;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.dialog.Dialog;
import com.threed.jpct.games.rpg.dialog.DialogBroker;
import com.threed.jpct.games.rpg.dialog.DialogControl;
import com.threed.jpct.games.rpg.entities.Chest;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.entities.dungeon.Lever;
import com.threed.jpct.games.rpg.entities.dungeon.Skeleton;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.event.Messenger;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.inventory.InventoryTexts;
import com.threed.jpct.games.rpg.inventory.InventoryTypes;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.PlantUtils;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.views.CollisionMesh;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.Iterator;
import java.util.List;

/**
 * Detects objects that have been clicked/touched and handles
 * the side effects this might cause.
 */
public class Picker {

	/**
	 * Scratch vectors reused by every call: tmp ends up holding the normalized ray direction, tmp2
	 * the camera position and tmp1 the player's z axis for positional sounds.
	 */
	private static SimpleVector tmp = new SimpleVector();
	
	private static SimpleVector tmp1 = new SimpleVector();
	private static SimpleVector tmp2 = new SimpleVector();
	
	/**
	 * View of the last hit entity that was pickable; undo and endPicking act on it and then reset
	 * it to null, so each of them applies at most once per pick.
	 */
	private static ViewObject lastPicked = null;
	
	/**
	 * Every pick returns this same instance, so a caller that keeps a result across picks must
	 * copy its two fields first.
	 */
	private static PickResult defaultPickResult = new PickResult();
	
	public static void startPicking(FastList<ViewObject> pickables) {
		
		for(int i = 0; i < pickables.size(); i++) {

			ViewObject obj = pickables.get(i);
			if (obj.getVisibility() && !PickHandler.isObstacle(obj)) {
				obj.setCollisionMeshMode(true);
				obj.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);							
			}
		}			
	}
	
	public static PickResult pick(Level currentLevel, ViewManager viewMgr, XWorld world, Object3D movementArea, FrameBuffer buffer, int xx, int yy, 
			InventoryControl inventory, ContainerControl container, DialogControl dialogControl, Player player, DungeonMap dMap, AbstractMonsterLair lair, AbstractLocation currentZone, int floor, SoundManager soundManager) {
		
		// Pickables must be set to COLLISION_CHECK_OTHERS before the ray is cast, or the distance
		// calculation cannot hit them.
		startPicking(viewMgr.getPickables());
		
		PickResult pickResult =  pick(world, movementArea, buffer, xx, yy);
		
		if (pickResult.pickType == PickHandler.PICKED_PLANT) {
			int picked = PlantUtils.getItemId(pickResult.pickedEntity);			
			Item item = ItemBlueprints.getItem(picked);
			int nr = inventory.addItem(item);
			// addItem returns -1 when there is no room. Clearing the result reports nothing
			// picked, and undo drops lastPicked, so endPicking no longer hides the plant's view.
			if (nr == -1) {
				undo();
				pickResult.clear();
				Logger.log("No space left in inventory to pick plant!");
			}
			else {
				Logger.log("Added item with id " + picked + " / " + pickResult.pickedEntity.getViewName() + "@" + nr);		
				Messenger.post(InventoryTexts.getTitle(item));
			}
		}
		
		if (pickResult.pickType == PickHandler.PICKED_NUGGET) {
			// Gold scales with the nugget's size and is truncated toward zero: scale 1.5 gives 36,
			// scale 0.5 gives 12.
			int amount = (int) (24 * pickResult.pickedEntity.getScale());
			player.addGold(amount);
			Broadcaster.send(new BroadcastEvent(BroadcastEvent.COLLECTED, pickResult.pickedEntity), player);
			soundManager.play(22, pickResult.pickedEntity, player, 1f);
			Logger.log("Collected nugget worth " + amount + "!");
			Messenger.post(amount + " " + LangTranslator.translate("gold"));
		}
		
		if (pickResult.pickType == PickHandler.PICKED_LEVER) {
			
			Lever l = (Lever) pickResult.pickedEntity;
			
			// toggleState decides whether the lever moves; only then are sounds played, the second
			// one at the first door listed by the lever and at 0.1 volume.
			boolean switched = l.toggleState(player, dMap, lair, currentZone, floor);
			if (switched) {
				if (l.hasDoors()) {
					soundManager.play(63, l.getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp1), 1f);
					soundManager.play(11, ((DungeonDoor) currentZone.getDoors().get(l.getDoors()[0])).getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp1), 0.1f);
				}				
				Logger.log("Lever switched!");
			}
			else {
				Logger.log("Lever NOT switched!");
			}
		}
		
		if (pickResult.pickType == PickHandler.PICKED_SKELETON) {
			
			Skeleton skeleton = (Skeleton) pickResult.pickedEntity;
			
			if (soundManager.hasPassed(86, 700)) {
				String[] mesKeys = new String[] { "disgusting", "bad_luck", "poor_fellow"};
				// The modulo keeps the index within 0..2 even if randomInt returns 3, which then
				// maps back to 0.
				String mes = mesKeys[Randomizer.randomInt(0, 3) % 3];
				soundManager.play(86, skeleton.getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp1), 1f);
				Messenger.post(LangTranslator.translate(mes));
			}
		}
		
		if (pickResult.pickType == PickHandler.PICKED_SIGN_POST) {
			
			// Sign post text comes from the level; without message data nothing is posted.
			MessageData md = currentLevel.getMessageData(pickResult.pickedEntity);
			if (md != null) {
				Messenger.post(LangTranslator.translate(md.getMessage()));
			}
		}
		
		if (pickResult.pickType == PickHandler.PICKED_SIGN) {
			
			Entity postsign = pickResult.pickedEntity;
			if (postsign instanceof Deployable) {
				// A sign shows the name of its master deployable in the current language; nothing
				// is posted if there is no master or no entity data.
				Deployable d = ((Deployable) postsign).getMaster();
				if (d != null && d.getEntityData() != null) {
					Messenger.post(d.getEntityData().getName(Settings.language));
				}
			}
		}
		
		if (pickResult.pickType == PickHandler.PICKED_BAG) {
			
			List<Item> items = pickResult.pickedEntity.getItems();
			// A bag with a null or empty item list posts nothing, although picked() has already
			// hidden it.
			if (items != null && items.size() > 0) {
				Entity bag = pickResult.pickedEntity;
				Iterator<Item> it = items.iterator();
				while (it.hasNext()) {
					Item i = it.next();
					int nr = inventory.addItem(i);
					// On a full inventory the bag is shown again, but the loop keeps going; items
					// that fit are still added and removed from the bag. The cleared pick result
					// keeps their COLLECTED events from removing the bag.
					if (nr == -1) {
						undo();
						pickResult.clear();
					}
					else {
						it.remove();
						Broadcaster.send(new BroadcastEvent(BroadcastEvent.COLLECTED, pickResult.pickedEntity), player);
						Logger.log("Added item with id " + i.getId() + " / " + bag.getViewName() + "@" + nr);
						if (InventoryTypes.isGold(i)) {
							Messenger.post(i.getCount() + " " + LangTranslator.translate("gold"));
						}
						else {
							Messenger.post(InventoryTexts.getTitle(i));
						}
					}
				}
			}
		}
		
		if (pickResult.pickType == PickHandler.PICKED_CHEST) {
			
			// The label lets a missing key break out before the chest animates or its contents are
			// shown.
			chest: if (pickResult.pickedEntity instanceof Chest) {
				Chest c = (Chest) pickResult.pickedEntity;
				// A nonzero getLockedBy selects the key that is needed; the matching key is taken
				// from the inventory and used up when the chest unlocks.
				if (c.getLockedBy() != 0) {
					Item key = inventory.getKey(c.getLockedBy());
					if (key == null) {
						Messenger.post(LangTranslator.translate("chest_closed"));
						break chest;
					}
					else {
						inventory.removeKey(key);
						soundManager.play(64, c.getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp1), 1f);
						c.unlock();
						Messenger.post(LangTranslator.translate("chest_open"));
					}
				}
				if (!c.animationDone() && c.getLockedBy() == 0) {
					c.setAnimation(1);
				}
				if(container.fillInventory(pickResult.pickedEntity)) {
					container.setVisible(true);
				}
			}
		}			
		
		if (pickResult.pickType == PickHandler.PICKED_NPC) {
			
			Npc chatty = (Npc) pickResult.pickedEntity;
			Dialog d = DialogBroker.getDialog(chatty);
			if (d != null) {
				// A dialog starts only if one exists, has not ended, the dialog control is enabled
				// and setDialog accepts it. The voice clip then depends on the NPC's view name and
				// plays only when hasPassed allows it.
				if (!d.hasEnded() && !dialogControl.isDisabled()) {
					if (dialogControl.setDialog(chatty, d, inventory)) {
						soundManager.mute(6);
						if (chatty.getViewName().equals("female")) { 
							if (soundManager.hasPassed(59, 2000)) {
								soundManager.play(59, 0.7f, false, chatty.getVoiceRate());
							}
						}
						else if (chatty.getViewName().equals("boy")) {
							if (soundManager.hasPassed(61, 2000)) {
								soundManager.play(61, 0.9f, false, chatty.getVoiceRate());
							}
						}
						else {
							if (soundManager.hasPassed(58, 2000)) {
								soundManager.play(58, 0.9f, false, chatty.getVoiceRate());
							}
						}
					}
				}
			}
			
			// A dead NPC can be looted only when the player is not near enemies. If fillInventory
			// fails, the corpse decays, after which PickHandler.picked reports it as
			// PICKED_NOTHING.
			if(chatty.isDead() && !player.isNearEnemies()) {
				if (container.fillInventory(pickResult.pickedEntity)) {
					container.setVisible(true);
				}
				else {
					chatty.decay();
				}
			}
		}
		
		// Runs after every branch, so collision is reset and lastPicked, unless undo already
		// cleared it, gets hidden.
		endPicking(viewMgr.getPickables());
		
		return pickResult;
	}
	
	
	/**
	 * Lower-level pick used by the full version. It returns the shared result holding the code and
	 * entity, or PICKED_NOTHING when the ray misses, hits a non-ViewObject, or hits something
	 * PickHandler rejects.
	 */
	public static PickResult pick(XWorld world, Object3D movementArea, FrameBuffer buffer, int xx, int yy) {
		
		lastPicked = null;
		
		// The movement area is hidden during the ray cast so that it cannot be the nearest hit,
		// then shown again.
		if (movementArea != null) {
			movementArea.setVisibility(false);
		}
		SimpleVector dir = Interact2D.reproject2D3DWS(world.getCamera(), buffer, xx, yy, tmp).normalize(tmp);
		Object[] res = world.calcMinDistanceAndObject3D(world.getCamera().getPosition(tmp2), dir, world.getPickingDistance());
		if (movementArea != null) {
			movementArea.setVisibility(true);
		}
		
		float distance = (Float) res[0];
		Object3D picked = (Object3D) res[1];
		
		PickResult pickResult = defaultPickResult;
		pickResult.clear();
					
		// 1e12f is the distance reported when the ray hits nothing within the picking distance.
		if (distance != 1e12f && picked instanceof ViewObject) {
					
			ViewObject obj = (ViewObject) picked;
			
			if (obj instanceof CollisionMesh) {
				obj = ((CollisionMesh) obj).getMaster();
			}
			
			Entity e = obj.getCurrentEntity();
			if (e == null) {
				Logger.log("Picked view " + picked + " without any entity assigned!?", Logger.WARNING);
				return pickResult;
			}
			else if (e.isPickable()){
				lastPicked = obj;
			}
			
			int result = PickHandler.picked(e, obj);
			if (result != PickHandler.PICKED_NOTHING) {
				pickResult.set(result, e);
			}
		}

		return pickResult;
	}
	
	
	public static void undo() {
		
		if (lastPicked != null) {
			PickHandler.undo(lastPicked);
			lastPicked = null;
		}
	}
	

	/**
	 * Resets collision on every non-obstacle pickable, including views hidden during this pick, so
	 * collected views do not stay collidable.
	 */
	public static void endPicking(FastList<ViewObject> pickables) {
		for(int i = 0; i < pickables.size(); i++) {

			ViewObject obj = pickables.get(i);
			if (!PickHandler.isObstacle(obj)) {
				obj.setCollisionMeshMode(false);
				obj.setCollisionMode(Object3D.COLLISION_CHECK_NONE);		
			}
		}
		
		if (lastPicked != null) {
			PickHandler.endPicking(lastPicked);
			lastPicked = null;
		}		
	}
}
