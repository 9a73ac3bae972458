package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

/**
 * Class for nugget view objects.
 */
public class NuggetView extends ViewObject {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public NuggetView(final Object3D object) {
        super(object);
    }

    /**
     * Only collision optimization is set; the collision mode stays whatever the template had.
     */
    @Override
    public NuggetView createClone() {
        final NuggetView result = new NuggetView(this);
        result.setCollisionOptimization(true);
        return result;
    }
    
}
