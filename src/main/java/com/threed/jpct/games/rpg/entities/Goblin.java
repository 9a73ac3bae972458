/*
 * Aggressive goblin NPC with 130 health, 35 damage and 80 experience. After the normal NPC update
 * it runs its attack check every frame.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Goblin extends Npc {

	public Goblin() {
		super("goblin");
		
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100);
		setWaitResolvedDistance(1200);
		setAggressive(true);
		setAttackDistance(1000);
		setAttackDelay(400);
		setCollisionDistance(3000);
		setWeaponRange(150);
		setPickable(false);
		
		adapter = AnimationAdapter.createGoblinAdapter();
		
		getAttributes().setInitialHealth(130);
		setDamage(35);
		setExperience(80);
	}
	
	@Override
	public void process(AbstractLocation e, FastList<ViewObject> objects, Player player, long delta) {
		// The animation is read before super.process, so processAttack receives the value from
		// before this frame's update.
		int anim = getAnimation();
		super.process(e, objects, player, delta);
		processAttack(e, player, anim, getProspectiveIndex(), 18, 0.7f, 21, 0.7f);
	}

}
