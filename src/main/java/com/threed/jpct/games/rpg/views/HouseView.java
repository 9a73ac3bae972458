package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;
import com.threed.jpct.games.rpg.views.transients.SmokeEmitter;

/**
 * Class for the house building objects.
 */
public class HouseView extends HousingView {

    private static final long serialVersionUID = 1L;

    /**
     * chimney is moved into world space on the first process call after becoming visible.
     * baseChimney keeps the untransformed model position so that chimney can be reset.
     */
    private SimpleVector chimney = null;

    private SimpleVector baseChimney = null;

    private SmokeEmitter smokeEmitter = null;

    private boolean initialized = false;

    private SimpleVector tmp1 = new SimpleVector();

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public HouseView(final Object3D object) {
        super(object);
        // The house is forced, as are the rocks, skulls, statues and slabs.
        setForced(true);
    }

    @Override
    public HouseView createClone() {
        final HouseView result = new HouseView(this);
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        // The clone gets fresh copies of the chimney through setChimney, so the clones never share
        // the vector that process transforms.
        result.setChimney(getChimney());
        return result;
    }

    /**
     * Sets the coordinates of the chimney.
     * 
     * @param pos the chimney position
     */
    public void setChimney(final SimpleVector pos) {
        // Copies are stored, so later changes to pos or to chimney do not affect the caller or
        // baseChimney.
        chimney = SimpleVector.create(pos);
        baseChimney = SimpleVector.create(chimney);
    }

    /**
     * Sets the coordinates of the chimney.
     * 
     * @param x the chimney x coordinate
     * @param y the chimney y coordinate
     * @param z the chimney z coordinate
     */
    public void setChimney(final float x, final float y, final float z) {
        chimney = SimpleVector.create(x, y, z);
        baseChimney = SimpleVector.create(x, y, z);
    }

    @Override
    public void setVisibility(final boolean visibility) {
        super.setVisibility(visibility);
        // Hiding the house resets the chimney to model space and retires its emitter, so the next
        // process call transforms the chimney again for the possibly new entity and placement.
        // setChimney must be called before this, because chimney is not checked for null here.
        if (!visibility) {
            initialized = false;
            chimney.set(baseChimney);
            if (smokeEmitter != null) {
                smokeEmitter.setOld();
                smokeEmitter = null;
            }
        }
    }

    /**
     * Returns the coordinates of the chimney.
     * 
     * @return the chimney position
     */
    public SimpleVector getChimney() {
        return chimney;
    }

    /**
     * Check if this house is close enough to a given position to have a smoking chimney.
     * Attach a new smoke emitter if not yet done, or remove a smoke emitter if the given
     * position ist too far away.
     * 
     * @param currentTime current time for calculations
     * @param manager the SmokeCloudManager
     * @param position the position to check for
     */
    @Override
    public void process(final long currentTime, final SmokeCloudManager manager, final SimpleVector position) {
        if (chimney != null) {
            if (!initialized) {
                // This is done once per visibility period: rotate around the pivot by the entity's
                // rotation, then add the translation. calcSub returns a new vector, so baseChimney
                // stays untouched.
                chimney = chimney.calcSub(getRotationPivot());
                chimney.rotate(getCurrentEntity().getRotation());
                chimney.add(getRotationPivot());
                chimney.add(getTranslation());
                initialized = true;
            }
            // tmp1 = position - chimney, computed without allocating a new vector each frame.
            tmp1.set(chimney);
            tmp1.scalarMul(-1);
            tmp1.add(position);
            final float distance = tmp1.length();
            // Start below 4000 and stop above 4200. The gap between the two keeps the smoke from
            // flickering on and off near the edge.
            if (smokeEmitter == null && distance < 4000.0F) {
                smokeEmitter = manager.addSmokeEmitter(chimney);
            } else {
                if (distance > 4200.0F && smokeEmitter != null) {
                    smokeEmitter.setOld();
                    smokeEmitter = null;
                }
            }
        }
    }

}
