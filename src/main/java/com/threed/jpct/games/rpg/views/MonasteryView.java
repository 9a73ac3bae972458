/*
 * Monastery view made of two objects: the walls are this view and the windows are a transparent,
 * unculled child ViewObject. Visibility, building, texturing and adding to the world are each
 * forwarded to the windows as well, so the two parts stay in step.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.jpctx.XWorld;

/**
 * Class for the monastery building objects.
 */
public class MonasteryView extends DeployableView {

    private static final long serialVersionUID = 1L;

    private ViewObject windows = null;

    /**
     * Constructor.
     * 
     * @param walls the walls of the monastery
     * @param windows the windows of the monastery
     */
    public MonasteryView(final Object3D walls, final Object3D windows) {
        super(walls);
        // The windows are wrapped in their own ViewObject so they can have transparency and
        // culling settings separate from the walls.
        this.windows = new ViewObject(windows);
        this.windows.setTransparency(15);
        this.windows.setTransparencyMode(Object3D.TRANSPARENCY_MODE_DEFAULT);     
        this.windows.setCulling(false);
        // As a child, the windows follow the walls' transformations.
        addChild(this.windows);
    }

    @Override
    public MonasteryView createClone() {
        // The template's windows ViewObject becomes the clone's windows model, so the constructor
        // wraps it in a new ViewObject and applies transparency again.
        final MonasteryView result = new MonasteryView(this, windows);
        result.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.setCollisionOptimization(true);
        result.windows.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        result.windows.setCollisionOptimization(true);
        result.windows.setCulling(false);
        return result;
    }

    @Override
    public void setVisibility(final boolean visibility) {
        super.setVisibility(visibility);
        windows.setVisibility(visibility);
    }

    @Override
    public void addToWorld(final XWorld world, final ViewObject view) {
        // The windows are added before the walls, using the windows of the given view. That view
        // has to be a MonasteryView or the cast fails.
        windows.addToWorld(world, ((MonasteryView) view).windows);
        super.addToWorld(world, view);
    }

    @Override
    public void build() {
        super.build();
        windows.build();
    }

    @Override
    public void setTexture(final String string) {
        super.setTexture(string);
        // Walls and windows always share one texture name.
        windows.setTexture(string);
    }
}
