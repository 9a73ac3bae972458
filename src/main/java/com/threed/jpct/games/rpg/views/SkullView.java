package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for the ancient skulls.
 */
public class SkullView extends DeployableView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public SkullView(final Object3D object) {
        super(object);
        setForced(true);
    }

    /**
     * A plain copy with no collision setup, so skulls are never collision targets.
     */
    @Override
    public SkullView createClone() {
        return new SkullView(this);
    }
    
}
