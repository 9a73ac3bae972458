/*
 * Knight NPC view whose only addition to NpcView is cloning. Each clone gets its own collision
 * mesh, collision checks against others with optimization, the template's animation sequence and
 * shadow casting.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for knight NPC view objects.
 */
public class KnightView extends NpcView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public KnightView(final Object3D object) {
        super(object);
    }

    @Override
    public ViewObject createClone() {
        // The template passes its base texture name to the clone through the NpcView constructor.
        final KnightView result = new KnightView(this);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        result.setAnimationSequence(getAnimationSequence());
        result.setShadowCaster(true);
        return result;
    }

}
