/*
 * Statue view that is marked as forced and whose clones get a collision mesh built with a 1.0f
 * argument, plus collision checks against others.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for statue view objects.
 */
public class StatueView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public StatueView(final Object3D object) {
        super(object);
        // Clones are built through this constructor too, so they also carry the forced flag.
        setForced(true);
    }
    
    @Override
    public StatueView createClone() {
        final StatueView result = new StatueView(this);
        result.createCollisionMesh(1.0f);
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;        
    }    

}
