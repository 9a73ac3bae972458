/*
 * Turns a picked entity into one of the PICKED_* codes and applies the immediate side effects of
 * that pick. Plants, bags and nuggets are hidden and deactivated at once; the other kinds are only
 * reported. undo reverses that hiding for views other than plant views. endPicking hides a view
 * after picking if its entity is not a collider, but leaves NPC and skeleton views alone.
 * isObstacle and isRemovable are exact opposites and depend only on the entity's collider flag.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.entities.Bag;
import com.threed.jpct.games.rpg.entities.Chest;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.Nugget;
import com.threed.jpct.games.rpg.entities.Plant;
import com.threed.jpct.games.rpg.entities.PostSign;
import com.threed.jpct.games.rpg.entities.SignPost;
import com.threed.jpct.games.rpg.entities.dungeon.Lever;
import com.threed.jpct.games.rpg.entities.dungeon.Skeleton;
import com.threed.jpct.games.rpg.views.NpcView;
import com.threed.jpct.games.rpg.views.PlantView;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.dungeon.SkeletonView;

/**
 * Does all the stuff that should be done after picking an object.
 * Decouples this logic from the picker logic.
 */
public class PickHandler {

	public static int PICKED_NOTHING = -1;
	public static int PICKED_PLANT = 1;
	public static int PICKED_CHEST = 2;
	public static int PICKED_BAG = 3;
	public static int PICKED_NPC = 4;
	public static int PICKED_SHOP_OWNER = 5;
	public static int PICKED_NUGGET = 6;
	public static int PICKED_LEVER = 7;
	public static int PICKED_SKELETON = 8;
	public static int PICKED_SIGN_POST = 9;
	public static int PICKED_SIGN = 10;
	
	/**
	 * Returns the first type that matches, in the order checked. A non-pickable entity, or an NPC
	 * that fails the state test, yields PICKED_NOTHING with no side effects.
	 */
	public static int picked(Entity picked, ViewObject obj) {
		
		if (!picked.isPickable()) {
			return PICKED_NOTHING;
		}
		
		if (picked instanceof Plant) {
			obj.setVisibility(false);
			picked.setActive(false);
			return PICKED_PLANT;
		}
		else if (picked instanceof Chest) {
			return PICKED_CHEST;
		}
		else if (picked instanceof Bag) {
			obj.setVisibility(false);
			picked.setActive(false);
			return PICKED_BAG;
		}
		else if (picked instanceof Nugget) {
			obj.setVisibility(false);
			picked.setActive(false);		
			return PICKED_NUGGET;
		}
		else if (picked instanceof Lever) {
			return PICKED_LEVER;
		}
		else if (picked instanceof Skeleton) {
			return PICKED_SKELETON;
		}
		else if (picked instanceof SignPost) {
			return PICKED_SIGN_POST;
		}
		else if (picked instanceof PostSign) {
			return PICKED_SIGN;
		}
		else if (picked instanceof Npc) {
			Npc npc = (Npc) picked;
			// An NPC is accepted only when it is not decaying and at least one of waiting, dead or
			// indoor holds; shop type 0 gives PICKED_NPC, and any other value gives
			// PICKED_SHOP_OWNER.
			if (!npc.isDecaying() && (npc.isWaiting() || npc.isDead() || npc.isIndoorMode())) {
				if (npc.getShopType() == 0) {
					return PICKED_NPC;
				}
				else {
					return PICKED_SHOP_OWNER;
				}
			}
		}
		
		return PICKED_NOTHING;
	}
	
	public static void undo(ViewObject obj) {

		// Only a view hidden earlier is touched, and a view with no entity is just made visible
		// again.
		if (!obj.getVisibility()) {
			
			if (obj instanceof PlantView) {
				//	do nothing
			}
			else {
				obj.setVisibility(true);
				if (obj.getCurrentEntity() != null) {
					obj.getCurrentEntity().setActive(true);
				}
			}
		}
	}
	
	public static void endPicking(ViewObject obj) {

		if (isRemovable(obj)) {
			if (obj instanceof NpcView) {
				//	do nothing
			}
			else if (obj instanceof SkeletonView) {
				//	do nothing
			}
			else {		
				obj.hide();
			}
		}
	}
	
	public static boolean isObstacle(ViewObject obj) {

		return !isRemovable(obj);
	}
	
	private static boolean isRemovable(ViewObject obj) {

		// A view with no entity counts as removable, so it is never an obstacle.
		return obj.getCurrentEntity() == null || !obj.getCurrentEntity().isCollider();
	}
	
}
