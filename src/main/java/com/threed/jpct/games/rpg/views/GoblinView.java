/*
 * Goblin NPC view whose only addition to NpcView is cloning. Each clone gets its own collision
 * mesh, collision checks against others with optimization, the template's animation sequence and
 * shadow casting.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for the goblin NPC view objects.
 */
public class GoblinView extends NpcView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public GoblinView(final Object3D object) {
        super(object);
    }

    @Override
    public ViewObject createClone() {
        // Passing the template to the constructor lets NpcView copy its base texture name into the
        // clone.
        final GoblinView result = new GoblinView(this);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        result.setAnimationSequence(getAnimationSequence());
        result.setShadowCaster(true);
        return result;
    }

}
