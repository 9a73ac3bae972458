/*
 * Aggressive insect NPC with 80 health, 15 damage and 40 experience, and a slower attack delay
 * than the goblin. After the normal NPC update it runs its attack check every frame.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Insect extends Npc {

	public Insect() {
		super("insect");
		
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100);
		setWaitResolvedDistance(1200);
		setAggressive(true);
		setAttackDistance(1000);
		setAttackDelay(1000);
		setCollisionDistance(3000);
		setWeaponRange(150);
		setPickable(false);
		
		adapter = AnimationAdapter.createInsectAdapter();
		
		getAttributes().setInitialHealth(80);
		setDamage(15);
		setExperience(40);
	}
	
	@Override
	public void process(AbstractLocation e, FastList<ViewObject> objects, Player player, long delta) {
		// The animation is read before super.process, so processAttack gets the value from before
		// this frame's update.
		int anim = getAnimation();
		super.process(e, objects, player, delta);
		processAttack(e, player, anim, getProspectiveIndex(), 26, 0.7f, 34, 0.3f);
	}

}
