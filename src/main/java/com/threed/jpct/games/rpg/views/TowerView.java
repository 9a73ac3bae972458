/*
 * Tower view whose clones get culling turned off, their own collision mesh, and collision checks
 * against others with optimization.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for tower views.
 */
public class TowerView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public TowerView(final Object3D object) {
        super(object);
    }

    @Override
    public TowerView createClone() {
        final TowerView result = new TowerView(this);
        // Backface culling is off, so faces seen from behind are still drawn.
        result.setCulling(false);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;
    }

}
