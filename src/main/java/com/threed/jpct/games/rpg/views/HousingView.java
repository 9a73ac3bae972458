/*
 * Base view for housing buildings that only overrides cloning, giving each clone collision checks
 * against others with optimization.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for housing view objects.
 */
public class HousingView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public HousingView(final Object3D object) {
        super(object);
    }

    @Override
    public DeployableView createClone() {
        // The clone is built as a plain DeployableView, so its runtime class is DeployableView,
        // not HousingView.
        final DeployableView result = new DeployableView(this);
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;
    }

}
