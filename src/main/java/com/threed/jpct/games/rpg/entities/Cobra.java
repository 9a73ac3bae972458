/*
 * Aggressive NPC with 50 initial health, 20 damage and 30 experience, attacking within 1000 units
 * after a delay of 400 with weapon range 150. Each frame it runs the NPC logic, then hands
 * processAttack the animation from before that step plus fixed attack parameters.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Cobra extends Npc {

	public Cobra() {
		super("cobra");
		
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
        
		adapter = AnimationAdapter.createCobraAdapter();			
		
		setExperience(30);
		setDamage(20);
		
		 getAttributes().setInitialHealth(50);		  		
	}

	/**
	 * @see Npc#process(AbstractLocation, FastList, Player, long)
	 */
	public void process(AbstractLocation loc, FastList<ViewObject> objects, Player player, long time) {
		// Read before super.process, which may switch the animation.
		int oldAni = getAnimation();				
		super.process(loc, objects, player, time);
		processAttack(loc, player, oldAni, getProspectiveIndex(), 40, 0.7f, 41, 0.7f);
	}
	
}
