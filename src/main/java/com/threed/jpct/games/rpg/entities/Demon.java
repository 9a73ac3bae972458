/*
 * Demon configures a large, fast, aggressive NPC with the Demon animation adapter and high health
 * and damage. Each frame it runs the base NPC update and then the shared attack logic, passing 36
 * as startFrame and 21 as dmgFrame.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Demon extends Npc {

	public Demon() {
		super("demon");
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100);
		setWaitResolvedDistance(1200);
		setAggressive(true);
		setAttackDistance(1000);
		setCollisionDistance(3000);
		setWeaponRange(160);
		setAttackDelay(550);
		setSpeed(3f);
		setPickable(false);
		setLarge(true);

		adapter = AnimationAdapter.createDemonAdapter();

		setProspectiveIndex(0.35f);
		getAttributes().setInitialHealth(5300);
		setDamage(250);
		setExperience(1000);
	}

	public void process(AbstractLocation location, FastList<ViewObject> objects, Player player, long time) {
		// The animation is captured before super.process, so the attack check sees the animation
		// from before this frame's update.
		int anim = getAnimation();
		super.process(location, objects, player, time);
		processAttack(location, player, anim, getProspectiveIndex(), 36, 0.7f, 21, 0.7f);
	}

}
