/*
 * Outhouse building view whose clones each get their own collision mesh and collision checks
 * against others, with collision optimization enabled.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for the outhouse building objects.
 */
public class OuthouseView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public OuthouseView(final Object3D object) {
        super(object);
    }

    @Override
    public OuthouseView createClone() {
        final OuthouseView result = new OuthouseView(this);
        // The collision mesh is created on the clone only, not on the template.
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;
    }

}
