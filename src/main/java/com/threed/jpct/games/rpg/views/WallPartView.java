/*
 * Abstract base for wall pieces that always clones the source mesh and thereby locks it.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public abstract class WallPartView extends ViewObject {

    private static final long serialVersionUID=1L;

    public WallPartView(Object3D base) {                    
        super(base, true);
    }
    
}
