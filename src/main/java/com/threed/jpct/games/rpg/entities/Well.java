/*
 * A deployable, opaque well that never fades and collides within 2500.
 */
package com.threed.jpct.games.rpg.entities;

@IsDeployable
public class Well extends Deployable {

    public Well() {
        super("well");
        setMaxDistance(5500);
        setTransparency(-1);
        setFadeable(false);
        setCollisionDistance(2500);
    }

}
