/*
 * Robed human NPC view whose only addition to NpcView is cloning. Each clone gets a collision
 * mesh, collision checks against others, the template's animation sequence and shadow casting,
 * with culling turned off.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for robe human view objects.
 */
public class RobeHumanView extends NpcView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public RobeHumanView(final Object3D object) {
        super(object);
    }

    @Override
    public ViewObject createClone() {
        final RobeHumanView result = new RobeHumanView(this);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        result.setAnimationSequence(getAnimationSequence());
        // Backface culling is off, so faces seen from behind are still drawn.
        result.setCulling(false);
        result.setShadowCaster(true);
        return result;
    }
    
}
