package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

/**
 * Class for the animated gate.
 */
public class GateView extends WallPartView {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public GateView(final Object3D object) {
        super(object);
    }

    /**
     * Each clone gets its own collision mode and optimization, because these are set on the new
     * instance and not taken over from the template gate.
     */
    @Override
    public GateView createClone() {
        final GateView result = new GateView(this);
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        return result;
    }

    /**
     * Builds the object and moves the rotation pivot to a fixed point of the model.
     */
    @Override
    public void build() {
        super.build();
        // The pivot is a fixed point in model space, so the gate swings around the same spot of
        // the mesh whatever its position.
        setRotationPivot(new SimpleVector(51.53664F, -331.21725F, 3.1820662F));
    }

}
