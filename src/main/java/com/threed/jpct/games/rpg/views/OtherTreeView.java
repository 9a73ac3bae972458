package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

/**
 * Class for the other trees (deciduous trees).
 */
public class OtherTreeView extends TreeView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public OtherTreeView(final Object3D object) {
        super(object);
    }

    @Override
    public OtherTreeView createClone() {
        final OtherTreeView result = new OtherTreeView(this);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        // This changes the clone's pivot and center, not the template's. The pivot is flattened to
        // x = z = 0 so that rotation stays on the vertical axis.
        final SimpleVector rp = result.getRotationPivot();
        rp.x = 0;
        rp.z = 0;
        result.setRotationPivot(rp);
        result.setCenter(rp);
        return result;
    }
    
}
