package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.PlantUtils;

/**
 * Class for plant view objects.
 */
public class PlantView extends ViewObject {

    private static final long serialVersionUID = 1L;

    private static final Matrix[] TEX_MATRICES = new Matrix[2 * 4];

    static {
        // Builds eight texture matrices for a 4x2 atlas. Each matrix scales by 0.25 and offsets by
        // the tile. Example: id 5 is x=1, y=1, with offset (0.25, 0.25).
        for (int y = 0, id = 0; y < 2; y++) {
            for (int x = 0; x < 4; x++) {
                Matrix m = new Matrix();
                m.scalarMul(0.25f);
                m.translate(x * 0.25f, y * 0.25f, 0);
                TEX_MATRICES[id++] = m;
            }
        }
    }

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public PlantView(final Object3D object) {
        super(object);
    }

    @Override
    public PlantView createClone() {
        // Plants are drawn double-sided and have a collision mesh, but no collision mode is set
        // here.
        final PlantView result =  new PlantView(this);
        result.createCollisionMesh();
        result.setCollisionOptimization(true);
        result.setCulling(false);
        return result;
    }

    /**
     * Turn on billboarding and disable lighting.
     */
    @Override
    public void build() {
        super.build();
        setBillboarding(true);
        setLighting(Object3D.LIGHTING_NO_LIGHTS);
        setMaxLights(0);
    }

    @Override
    public void setCurrentEntity(final Entity entity) {
        super.setCurrentEntity(entity);
        if (entity != null) {
            // Plant item ids start at 1001; each id selects one tile of the 4x2 texture atlas
            setTextureMatrix(TEX_MATRICES[PlantUtils.getItemId(entity) - 1001]);
        }
    }

}
