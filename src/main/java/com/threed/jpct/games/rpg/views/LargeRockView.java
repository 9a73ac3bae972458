/*
 * Large rock view that is marked as forced and whose clones get their own collision mesh and
 * collision checks against others with optimization.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for large rock view objects.
 */
public class LargeRockView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public LargeRockView(final Object3D object) {
        super(object);
        // Clones are built through this constructor as well, so templates and clones both carry
        // the forced flag.
        setForced(true);
    }
    
    @Override
    public LargeRockView createClone() {
        final LargeRockView result = new LargeRockView(this);
        result.createCollisionMesh();
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;        
    }    

}
