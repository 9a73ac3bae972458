/*
 * Rock view whose clones each get their own collision mesh and collision checks against others,
 * with collision optimization enabled.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for rock view objects.
 */
public class RockView extends ViewObject {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public RockView(final Object3D object) {
        super(object);
    }

    @Override
    public RockView createClone() {
        final RockView result = new RockView(this);
        // The collision mesh is built per clone, so the template itself has none from this method.
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;
    }
    
}
