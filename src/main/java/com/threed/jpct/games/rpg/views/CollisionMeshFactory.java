/*
 * Builds box-shaped collision meshes and caches one blueprint per owner class. The first request
 * for a class sizes a cube to that owner's bounding box. Every request then returns a new
 * CollisionMesh that shares the blueprint's compiled and texture data.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.util.BoundingBox;

import java.util.HashMap;
import java.util.Map;

public class CollisionMeshFactory {
	
	/**
	 * Keyed by the owner's exact class. An entry is reused until registerCollisionMesh replaces
	 * it, so later scale arguments for that class have no effect.
	 */
	private static Map<Class<? extends ViewObject>, ViewObject> BLUE_PRINTS = new HashMap<Class<? extends ViewObject>, ViewObject>();	
	
	public static CollisionMesh createCollisionMesh(ViewObject owner, float scale){
		return createCollisionMesh(owner, scale, 1f);
	}
	
	public static CollisionMesh createCollisionMesh(ViewObject owner, float scale, float scaleX) {		
		
		ViewObject bp = BLUE_PRINTS.get(owner.getClass());
		if (bp == null) {
			Logger.log("Creating collision mesh for type " + owner.getClass());
			Object3D cyl = Primitives.getCube(0.5f);
			cyl.rotateY((float) -Math.PI / 4);	
			cyl.rotateMesh();
			cyl.clearRotation();
			
			BoundingBox bb = new BoundingBox(owner.getMesh().getBoundingBox()); 
			float xs = bb.getMaxX() - bb.getMinX();
			float ys = bb.getMaxY() - bb.getMinY();
			float zs = bb.getMaxZ() - bb.getMinZ();

			// Flat models get a depth equal to their width: x from -1 to 1 with a z extent of
			// 0.005 gives xs=2 and zs=2.
			zs = zs < 0.01f ? xs : zs;
			xs *= scale * scaleX;
			ys *= scale;
			zs *= scale;					
			
			// The matrix diagonal scales the cube on each axis; rotateMesh bakes that into the
			// mesh and clearRotation resets the matrix.
			cyl.getRotationMatrix().set(0, 0, xs);
			cyl.getRotationMatrix().set(1, 1, ys);
			cyl.getRotationMatrix().set(2, 2, zs);	
			cyl.rotateMesh();
			cyl.clearRotation();
				
			BoundingBox cbb = new BoundingBox(cyl.getMesh().getBoundingBox());	
			
			// Moves the scaled cube so its minimum corner meets the owner's scaled minimum corner.
			// For example, an owner minY of -1 at scale 2 puts the cube's bottom at -2.
			cyl.translate(bb.getMinX()*scale*scaleX-cbb.getMinX(), bb.getMinY()*scale-cbb.getMinY(), bb.getMinZ()*scale-cbb.getMinZ());
			cyl.translateMesh();
			cyl.clearTranslation();
			cyl.build();
			
			// These are copies, so later changes to the owner's pivot or center don't reach the
			// blueprint.
			cyl.setRotationPivot(new SimpleVector(owner.getRotationPivot()));
			cyl.setCenter(new SimpleVector(owner.getCenter()));
			
			bp = new ViewObject (cyl);
			bp.getMesh().setLocked(true);
			BLUE_PRINTS.put(owner.getClass(), bp);
		}
		
	
		CollisionMesh cm = new CollisionMesh(bp);
		cm.shareCompiledData(bp);
		cm.shareTextureData(bp);
		cm.compile();
		cm.strip();
		cm.setMaster(owner);
		return cm;
	}
	
	/**
	 * Stores a mesh built by the caller as the blueprint for the owner's class, replacing any
	 * earlier one.
	 */
	public static void registerCollisionMesh(ViewObject owner, Object3D cyl){
		cyl.build();		
		cyl.setRotationPivot(new SimpleVector(owner.getRotationPivot()));
		cyl.setCenter(new SimpleVector(owner.getCenter()));
		cyl.getMesh().setLocked(true);
		BLUE_PRINTS.put(owner.getClass(), new ViewObject(cyl));
		Logger.log("Registered collision mesh for type " + owner.getClass());
	}
	
}
