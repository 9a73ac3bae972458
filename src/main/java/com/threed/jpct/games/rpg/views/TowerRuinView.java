/*
 * Tower ruin view whose clones only get collision optimization. No collision mesh or collision
 * mode is set on them.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for tower ruins.
 */
public class TowerRuinView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public TowerRuinView(final Object3D object) {
        super(object);
    }

    @Override
    public TowerRuinView createClone() {
        final TowerRuinView result = new TowerRuinView(this);
        // No collision mode is set here, so the clone keeps whatever mode the constructor leaves
        // it with.
        result.setCollisionOptimization(true);
        return result;
    }

}
