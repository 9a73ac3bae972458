/*
 * NPC weapon view whose clones are drawn with culling off and which never takes part in collision
 * detection.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for npc weapon view objects.
 */
public class NpcWeaponView extends NpcView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public NpcWeaponView(final Object3D object) {
        super(object);
    }

    @Override
    public NpcWeaponView createClone() {
        final NpcWeaponView result = new NpcWeaponView(this);
        result.setCulling(false);
        return result;
    }

    @Override
    public void setCollisionMode(final int mode) {
        // The requested mode is ignored, so the weapon is always set to COLLISION_CHECK_NONE,
        // including during clone setup.
        super.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
    }
    
}
