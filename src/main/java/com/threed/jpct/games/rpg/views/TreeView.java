/*
 * Tree view whose clones check collisions with others through their own collision mesh, and whose
 * back-face culling depends on whether the tree entity is stippled.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Tree;

public class TreeView extends ViewObject {

    private static final long serialVersionUID=1L;

    public TreeView(Object3D model) {
        super(model);
    }

    public TreeView createClone() {
        TreeView tv=new TreeView(this);
        tv.createCollisionMesh();
        tv.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
        tv.setCollisionOptimization(true);
        // Zeroes x and z of this view's rotation pivot, keeps y, and uses it as center too; e.g.
        // (3, 5, -2) becomes (0, 5, 0).
        SimpleVector pivot=getRotationPivot();
        pivot.x=0;
        pivot.z=0;        
        setRotationPivot(pivot);
        setCenter(pivot);                
        return tv;
    }

    public void postCreate(Entity tree){
        // Stippled trees have culling off, so both sides of each polygon are drawn.
        setCulling(!((Tree)tree).isStippled());
    }
    
}
