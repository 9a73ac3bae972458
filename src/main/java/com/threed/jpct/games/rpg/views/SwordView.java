/*
 * Sword view for the player whose clones are created through the constructor alone, with no
 * further setup.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class SwordView extends WeaponView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public SwordView(final Object3D object) {
        super(object);
    }

    @Override
    public SwordView createClone() {
        return new SwordView(this);
    }

}
