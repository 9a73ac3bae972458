/*
 * Knight's weapon view that is cloned with culling off and the "knights_weapon" shader, and that
 * never takes part in collision detection whatever mode a caller requests.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.ShaderProvider;

/**
 * Class for the knight's weapon views.
 */
public class KnightWeaponView extends NpcView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public KnightWeaponView(final Object3D object) {
        super(object);
    }

    @Override
    public KnightWeaponView createClone() {
        final KnightWeaponView result = new KnightWeaponView(this);
        result.setCulling(false);
        // The shader is looked up by name through the ShaderProvider manager and applied to each
        // new clone.
        ManagerProvider.getManager(ShaderProvider.class).setShader("knights_weapon", result);
        return result;
    }

    @Override
    public void setCollisionMode(final int mode) {
        // The requested mode is ignored, so every call, including the NpcView and ViewObject setup
        // paths, leaves the weapon with COLLISION_CHECK_NONE.
        super.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
    }

}
