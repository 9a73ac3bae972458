/*
 * Defines a large, aggressive, non-pickable NPC with 250 initial health, 150 damage and 300
 * experience, which attacks within 1000 units at most every 800 delay units. Each frame it reads
 * its current animation, lets the superclass process the frame, and then passes that earlier
 * animation, its prospective index and its own attack frame numbers and factors to processAttack.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * A large, aggressive opponent.
 * 
 */
public class Ontra extends Npc {

	public Ontra() {
		super("ontra");
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100f);
		setWaitResolvedDistance(1200f);
		setAggressive(true);
		setAttackDistance(1000f);
		setCollisionDistance(3000f);
		setWeaponRange(150f);
		setAttackDelay(800);
		setPickable(false);
		setLarge(true);
		adapter = AnimationAdapter.createOntraAdapter();		
		getAttributes().setInitialHealth(250);
		setDamage(150);	
		setExperience(300);
	}
	
	
	public void process(AbstractLocation location, FastList<ViewObject> collisionCandidates, Player player, long anime) {
		// Read before super.process so that processAttack gets the animation from the start of
		// this frame, even if super.process changes it.
		int anim = getAnimation();
		super.process(location, collisionCandidates, player, anime);
		processAttack(location, player, anim, this.getProspectiveIndex(), 44, 0.7f, 45, 0.7f);
	}

}
