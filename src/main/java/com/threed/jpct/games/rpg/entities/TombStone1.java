package com.threed.jpct.games.rpg.entities;

/**
 * One of the parts to a graveyard
 */
public class TombStone1 extends GraveYardPart {

    public TombStone1() {
        super("tombstone1");
    }
}
