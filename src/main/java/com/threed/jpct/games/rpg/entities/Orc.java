/*
 * Defines a large, aggressive, non-pickable NPC with speed 3, prospective index 0.3, 260 initial
 * health, 60 damage and 130 experience, which attacks within 1000 units at most every 400 delay
 * units. Its per-frame processing follows the same order as other attacking NPCs: it captures the
 * animation, runs the superclass step, and then calls processAttack with its own frame numbers.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * A (mean) orc
 * 
 */
public class Orc extends Npc {
	
	public Orc() {
		super("orc");
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100f);
		setWaitResolvedDistance(1200f);
		setAggressive(true);
		setAttackDistance(1000f);
		setAttackDelay(400);
		setCollisionDistance(3000f);
		setWeaponRange(150f);
		setPickable(false);
		setSpeed(3f);
		setLarge(true);
		adapter = AnimationAdapter.createOrcAdapter();		
		setProspectiveIndex(0.3f);
		getAttributes().setInitialHealth(260);
		setDamage(60);	
		setExperience(130);
	}
	
	public void process(AbstractLocation location, FastList<ViewObject> collisionCandidates, Player player, long anime) {
		// Captured before super.process so that processAttack judges the attack by the animation
		// this frame started with.
		int anim = getAnimation();
		super.process(location, collisionCandidates, player, anime);
		processAttack(location, player, anim, this.getProspectiveIndex(), 66, 0.7f, 21, 0.7f);
	}

}
