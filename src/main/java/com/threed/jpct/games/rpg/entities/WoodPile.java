/*
 * A decorative woodpile deployable that is opaque, never fades, is drawn up to 5400 and has
 * collision distance 1000.
 */
package com.threed.jpct.games.rpg.entities;

@IsDecoration
public class WoodPile extends Deployable {

    public WoodPile() {
        super("woodpile");
        setMaxDistance(5400);
        setTransparency(-1);
        setFadeable(false);
        setCollisionDistance(1000f);
    }

}
