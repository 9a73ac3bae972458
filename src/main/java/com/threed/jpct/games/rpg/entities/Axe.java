/*
 * Melee axe with zero damage, reach 180 and scale 1.
 */
package com.threed.jpct.games.rpg.entities;

public class Axe extends MeleeWeapon {
		
	
	public Axe() {
		super("meleeaxe");
		setDamage(0);
		setReach(180f);
		
		setScale(1.0f);
	}
			
}
