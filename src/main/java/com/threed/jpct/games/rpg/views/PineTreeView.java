package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

/**
 * Class for the pine trees.
 */
public class PineTreeView extends TreeView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public PineTreeView(final Object3D object) {
        super(object);
    }

    @Override
    public PineTreeView createClone() {
        final PineTreeView result = new PineTreeView(this);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        // The clone's pivot is moved onto the vertical axis; the template stays as it is.
        final SimpleVector rp = result.getRotationPivot();
        rp.x = 0;
        rp.z = 0;
        result.setRotationPivot(rp);
        result.setCenter(rp);
        return result;
    }

}
