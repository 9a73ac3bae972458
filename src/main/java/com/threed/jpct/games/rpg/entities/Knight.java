/*
 * Configures an aggressive, large, non-pickable NPC on the "knight" prototype with 600 initial
 * health, 150 damage and 600 experience, and each frame runs the base NPC processing followed by
 * an attack step.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * A knight implementation 
 */
public class Knight extends Npc {

	public Knight() {		
		super("knight");
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100f);
		setWaitResolvedDistance(1200f);
		setAggressive(true);
		setAttackDistance(1000f);
		setCollisionDistance(3000f);
		setWeaponRange(150f);
		setAttackDelay(650);
		setPickable(false);	
		setLarge(true);
		adapter = AnimationAdapter.createKnightAdapter();
		setProspectiveIndex(0.35f);
		getAttributes().setInitialHealth(600);
		setDamage(150);	
		setExperience(600);
	}
	
	public void process(AbstractLocation loc, FastList<ViewObject> visiblePrimitives,
			Player player, long time) {
		// Read before super.process runs, so processAttack receives the animation that was current
		// before this frame's update.
		int oldAnimation = getAnimation();
		super.process(loc, visiblePrimitives, player, time);		
		processAttack(loc, player, oldAnimation, getProspectiveIndex(), 33, 0.7f, 35, 0.5f);		
	}
	

}
