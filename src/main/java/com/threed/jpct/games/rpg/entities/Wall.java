/*
 * A wall piece that uses the "wall" view with its parent's settings.
 */
package com.threed.jpct.games.rpg.entities;

public class Wall extends WallPart {

    public Wall() {
        super("wall");
    }

}
