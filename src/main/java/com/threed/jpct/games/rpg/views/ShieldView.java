package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for the player's shield.
 */
public class ShieldView extends WeaponView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public ShieldView(final Object3D object) {
        super(object);
    }

    /**
     * No collision or rendering setup is done; the clone keeps what the constructor copies.
     */
    @Override
    public ShieldView createClone() {
        return new ShieldView(this);
    }
    
}
