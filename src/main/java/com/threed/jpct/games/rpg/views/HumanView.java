/*
 * Human NPC view whose only addition to NpcView is cloning. Each clone gets a collision mesh,
 * collision checks against others, the template's animation sequence and shadow casting, with
 * culling turned off.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for human NPC view objects.
 */
public class HumanView extends NpcView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public HumanView(final Object3D object) {
        super(object);
    }

    @Override
    public ViewObject createClone() {
        final HumanView result = new HumanView(this);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        result.setAnimationSequence(getAnimationSequence());
        result.setShadowCaster(true);
        // Backface culling is off, so faces seen from behind are still drawn on human clones.
        result.setCulling(false);
        return result;
    }

}
