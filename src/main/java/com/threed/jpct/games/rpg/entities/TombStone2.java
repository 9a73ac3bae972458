package com.threed.jpct.games.rpg.entities;

/**
 * One of the parts to a graveyard
 */
public class TombStone2 extends GraveYardPart {

    public TombStone2() {
        super("tombstone2");
    }
}
