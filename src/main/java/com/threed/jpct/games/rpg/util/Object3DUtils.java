/*
 * Helpers for placing jPCT objects: world-space bounding boxes, recentring a mesh on its x/z
 * centre, and a camera-space depth for sorting view objects. getDepth shares the static scratch
 * vectors and matrix, which is why it is synchronized.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.Camera;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Object3DUtils {
	
	static private SimpleVector tmp = new SimpleVector();
	static private SimpleVector tmp2 = new SimpleVector();
	
	static private Matrix mat3 = new Matrix();

	public static float[] getWorldSpaceBounds(Object3D obj) {
		// The mesh box layout is {minX, maxX, minY, maxY, minZ, maxZ}; the result uses the same
		// layout.
		float[] bb = obj.getMesh().getBoundingBox();
		
		SimpleVector minv = new SimpleVector(bb[0], bb[2], bb[4]);
		SimpleVector maxv = new SimpleVector(bb[1], bb[3], bb[5]);
			
		SimpleVector[] cube = new SimpleVector[8];
		cube[0] = new SimpleVector(minv.x, minv.y, maxv.z);
		cube[1] = new SimpleVector(minv.x, minv.y, minv.z);
		cube[2] = new SimpleVector(maxv.x, minv.y, minv.z);
		cube[3] = new SimpleVector(maxv.x, minv.y, maxv.z);
		cube[4] = new SimpleVector(maxv.x, maxv.y, minv.z);
		cube[5] = new SimpleVector(maxv.x, maxv.y, maxv.z);
		cube[6] = new SimpleVector(minv.x, maxv.y, minv.z);
		cube[7] = new SimpleVector(minv.x, maxv.y, maxv.z);
		
		// This local shadows the static scratch vector, so this method needs no lock.
		SimpleVector tmp = new SimpleVector();
		
		Matrix mat = obj.getWorldTransformation();
		float maxz = -100000000;
		float maxx = -100000000;
		float maxy = -100000000;
		float minz = 100000000;
		float minx = 100000000;
		float miny = 100000000;
		// Each of the eight object-space corners is transformed, and the min and max per axis give
		// an axis-aligned box that encloses the rotated one.
		for (int i = 0; i < 8; i++) {
			tmp.set(cube[i]);
			tmp.matMul(mat);
			if (tmp.x < minx) {
				minx = tmp.x;
			}
			if (tmp.y < miny) {
				miny = tmp.y;
			}
			if (tmp.z < minz) {
				minz = tmp.z;
			}
			if (tmp.x > maxx) {
				maxx = tmp.x;
			}
			if (tmp.y > maxy) {
				maxy = tmp.y;
			}
			if (tmp.z > maxz) {
				maxz = tmp.z;
			}
			
		}
		return new float[] {minx, maxx, miny, maxy, minz, maxz};
		
	}
	
	public static void center(Object3D obj) {
		obj.calcCenter();
		SimpleVector cent = obj.getCenter();
		// Zeroing y recentres only x and z, so the mesh keeps its vertical placement.
		cent.y = 0f;
		// Translation is cleared first so that after translating by minus the centre it holds
		// exactly that offset, which translateMesh then bakes into the vertices before it is
		// cleared again.
		obj.clearTranslation();
		cent.scalarMul(-1f);
		obj.translate(cent);
		obj.translateMesh();
		obj.clearTranslation();
	}
	
	public synchronized static float getDepth(Camera cam, ViewObject obj) {
		tmp = obj.getTransformedCenter(tmp);
		Matrix mat2 = cam.getBack();
		mat3.setIdentity();
		tmp2.set(cam.getPosition());
		tmp2.scalarMul(-1);
		// mat3 becomes a translation by minus the camera position followed by the camera's back
		// rotation, i.e. world to camera space.
		mat3.translate(tmp2);				
		mat3.matMul(mat2);
		
		// Only the z row of the camera space transformation is needed
		float v31 = mat3.get(2, 2);
		float v32 = mat3.get(1, 2);
		float a31 = mat3.get(0, 2);
		float a32 = mat3.get(3, 2);
		// Row vector times matrix: camera z = x*m02 + y*m12 + z*m22 + m32.
		float depth = tmp.x*a31+tmp.y*v32+tmp.z*v31+a32;
		return depth;
	}
}
