/*
 * A human entity using the "warrior" view and human animations, drawn up to 4500, opaque and
 * fadeable.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A human soldier
 */
public class Warrior extends Human {

    public Warrior() {
        super("warrior");
        adapter = AnimationAdapter.createHumanAdapter();
        setMaxDistance(4500);
        setCollisionDistance(2000);
        setTransparency(-1);
        setFadeable(true);
    }

}
