/*
 * Base for wall pieces: opaque, never fades, drawn up to 5500 and collides within 2500.
 */
package com.threed.jpct.games.rpg.entities;

public abstract class WallPart extends Entity {

    public WallPart(String viewName) {
        super(viewName);
        setMaxDistance(5500);
        setTransparency(-1);
        setFadeable(false);
        setCollisionDistance(2500);
    }

}
