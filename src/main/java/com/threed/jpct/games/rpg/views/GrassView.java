package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.Entity;

/**
 * Class for the grass view objects.
 */
public class GrassView extends ViewObject {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public GrassView(final Object3D object) {
        super(object);
    }

    /**
     * Grass clones get no collision setup, so grass never takes part in collision checks.
     */
    @Override
    public GrassView createClone() {
        return new GrassView(this);
    }

    /**
     * Geometry indices are not forced and billboarding is used unless complex grass is
     * enabled. The payload is used to keep track of the used texture.
     */
    @Override
    public void build() {
        super.build();
        // Billboarded grass always faces the camera; with complex grass it stays real geometry.
        // Lighting is off, so no lights are needed.
        forceGeometryIndices(false);
        setBillboarding(!Settings.complexGrass);
        setLighting(Object3D.LIGHTING_NO_LIGHTS);
        setMaxLights(0);
        // Payload 0 marks the "grass2" texture as current; setCurrentEntity switches only when the
        // wanted texture differs, which avoids needless texture changes.
        setPayLoad(0);
    }

    @Override
    public void setCurrentEntity(final Entity entity) {
        super.setCurrentEntity(entity);
        if (entity != null) {
            final SimpleVector pos = entity.getPosition();
            // Picks roughly one in five spots for "grass3" from the position alone, so a spot
            // keeps its texture. Example: y=3, z=5 gives 11 % 10 = 1, which is below 2, so grass3.
            // Negative sums give negative remainders, which also pass the test.
            if (((pos.y + pos.y + pos.z) % 10) < 2) {
                if (getPayLoad() != 1) {
                    setTexture("grass3");
                    setPayLoad(1);
                }
            } else {
                if (getPayLoad() != 0) {
                    setTexture("grass2");
                    setPayLoad(0);
                }
            }
        }
    }

}
