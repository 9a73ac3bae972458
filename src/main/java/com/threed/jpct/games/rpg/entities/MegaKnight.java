/*
 * Sets up a stronger knight on the "megaknight" prototype, reusing the knight animation adapter
 * but with attack distance 1500, weapon range 160, attack delay 550, 5000 initial health, 270
 * damage and 1000 experience.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * A knight implementation 
 */
public class MegaKnight extends Npc {

	public MegaKnight() {		
		super("megaknight");
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100f);
		setWaitResolvedDistance(1200f);
		setAggressive(true);
		setAttackDistance(1500f);
		setCollisionDistance(3000f);
		setWeaponRange(160f);
		setAttackDelay(550);
		setPickable(false);	
		setLarge(true);
		adapter = AnimationAdapter.createKnightAdapter();
		setProspectiveIndex(0.35f);
		getAttributes().setInitialHealth(5000);	
		setDamage(270);
		setExperience(1000);
	}
	
	public void process(AbstractLocation loc, FastList<ViewObject> visiblePrimitives,
			Player player, long time) {
		// Taken before super.process so processAttack gets the animation from before this frame's
		// update.
		int oldAnimation = getAnimation();
		super.process(loc, visiblePrimitives, player, time);
		processAttack(loc, player, oldAnimation, getProspectiveIndex(), 33, 0.7f, 35, 0.7f);		
	}	
}
