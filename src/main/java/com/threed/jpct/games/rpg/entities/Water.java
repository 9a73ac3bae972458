/*
 * A deployable water surface at transparency 30 with collision distance zero.
 */
package com.threed.jpct.games.rpg.entities;

@IsDeployable
public class Water extends Deployable {

    public Water() {
        super("water");
        setMaxDistance(5400);
        setTransparency(30);
        setFadeable(false);
        setCollisionDistance(0f);
    }

}
