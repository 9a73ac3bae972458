package com.threed.jpct.games.rpg.entities;

/**
 * This class represents a typical sword weapon. 
 *
 */
public class Sword extends MeleeWeapon {
   
    public Sword() {     
        super("sword");
        // Zero base damage on the sword itself.
        setDamage(0);
        setReach(180f);
        setScale(1f);
    }

}
