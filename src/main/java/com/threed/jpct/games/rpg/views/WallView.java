/*
 * Wall view whose clones check collisions with others.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class WallView extends WallPartView {

    private static final long serialVersionUID=1L;

    public WallView(Object3D base) {                    
        super(base);                   
    }
    
    public WallView createClone(){
        // No collision mesh is created here; the copy constructor makes one only if this template
        // has one.
        WallView vw=new WallView(this);
        vw.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        vw.setCollisionOptimization(true);
        return vw;
    }
    
}
