/*
 * Tent view whose clones get a collision mesh built with a 0.75f argument, culling turned off, and
 * collision checks against others.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for the tents.
 */
public class TentView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public TentView(final Object3D object) {
        super(object);
    }

    @Override
    public TentView createClone() {
        final TentView result = new TentView(this);
        result.createCollisionMesh(0.75f);
        // Backface culling is off, so faces seen from behind are still drawn on tents.
        result.setCulling(false);
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;
    }

}
