/*
 * Stone slab view that is marked as forced, and whose clones get no collision or culling setup of
 * their own.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class StoneSlabView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public StoneSlabView(final Object3D object) {
        super(object);
        setForced(true);
    }

    @Override
    public StoneSlabView createClone() {
        return new StoneSlabView(this);
    }

}
