/*
 * Axis-aligned box kept as six float bounds, with helpers that derive its center, corners and
 * containment, and that build new boxes by squaring, moving or scaling. squareXZ, translate and
 * multiply each return a fresh instance and leave this one unchanged. The static
 * getWorldSpaceBounds turns a view object's mesh box into world-space bounds in the same six-value
 * order that the array constructor reads.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A generic bounding box.
 */

public class BoundingBox {

	/**
	 * Filled lazily by getCorners on its first call and then reused.
	 */
	private List<SimpleVector> corners = null;
	
	/**
	 * The bounds are not checked against each other, so a min larger than its max gives a box that
	 * isInside never matches.
	 */
	private float maxX;
	private float maxY;
	private float maxZ;
	private float minX;
	private float minY;
	private float minZ;
	
	public BoundingBox() {
	}
	
	public BoundingBox(float minx, float maxx, float miny, float maxy, float minz, float maxz) {
		maxX = maxx;
		maxY = maxy;
		maxZ = maxz;
		minX = minx;
		minY = miny;
		minZ = minz;
	}
	
	/**
	 * Expects at least six values in the order minX, maxX, minY, maxY, minZ, maxZ, the same order
	 * getWorldSpaceBounds produces.
	 */
	public BoundingBox(float[] bb) {
		minX = bb[0];
		maxX = bb[1];
		minY = bb[2];
		maxY = bb[3];
		minZ = bb[4];
		maxZ = bb[5];
	}

	public void setMinX(float minX) {
		this.minX = minX;
	}

	public float getMinX() {
		return minX;
	}

	public void setMinY(float minY) {
		this.minY = minY;
	}

	public float getMinY() {
		return minY;
	}

	public void setMinZ(float minZ) {
		this.minZ = minZ;
	}

	public float getMinZ() {
		return minZ;
	}

	public void setMaxX(float maxX) {
		this.maxX = maxX;
	}

	public float getMaxX() {
		return maxX;
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}

	public float getMaxY() {
		return maxY;
	}

	public void setMaxZ(float maxZ) {
		this.maxZ = maxZ;
	}

	public float getMaxZ() {
		return maxZ;
	}
	
	/**
	 * Compares x extent with z extent; for x 0..10 and z 0..4 this gives true, and equal extents
	 * give false.
	 */
	public boolean isHorizontal() {
	    return (maxX-minX > maxZ-minZ);
	}
	
	public SimpleVector getCenter() {
		// Midpoint per axis, for example x from 2 to 8 gives (8-2)/2+2 = 5.
		float dx = (maxX-minX)/2f+minX;
		float dy = (maxY-minY)/2f+minY;
		float dz = (maxZ-minZ)/2f+minZ;
		return new SimpleVector(dx, dy, dz);
	}
	
	/**
	 * Get the corners of the box starting with min/min/min and then
	 * counting up the other points in an x-first rule.
	 */
	public List<SimpleVector> getCorners() {
		// The list is built once and wrapped as unmodifiable, so callers share it and cannot
		// change it.
		if (corners == null) {
			corners = new ArrayList<SimpleVector>();
			corners.add(new SimpleVector(minX, minY, minZ));
			corners.add(new SimpleVector(maxX, minY, minZ));
			corners.add(new SimpleVector(minX, maxY, minZ));
			corners.add(new SimpleVector(minX, minY, maxZ));
			corners.add(new SimpleVector(maxX, maxY, minZ));
			corners.add(new SimpleVector(maxX, minY, maxZ));
			corners.add(new SimpleVector(minX, maxY, maxZ));
			corners.add(new SimpleVector(maxX, maxY, maxZ));
			corners = Collections.unmodifiableList(corners);
		}
		return corners;
	}
	
	public boolean isInside(SimpleVector vec) {
		if (vec.x >= minX && vec.x <= maxX
				&& vec.y >= minY && vec.y <= maxY
				&& vec.z >= minZ && vec.z <= maxZ)
			return true;
		return false;
	}
	
	public boolean isInsideIgnoreY(SimpleVector vec) {
		if (vec.x >= minX && vec.x <= maxX
				&& vec.z >= minZ && vec.z <= maxZ)
			return true;
		return false;
	}
	
	/**
	 * Makes the box squared along x/z
	 */
	public BoundingBox squareXZ() {
		float minX = this.minX;
		float minZ = this.minZ;
		float maxX = this.maxX;
		float maxZ = this.maxZ;
		
		// Takes the smaller min and the larger max across x and z and uses them for both axes,
		// leaving y alone; x -2..3 with z 1..5 becomes -2..5 on both axes.
		if (minX < minZ)
			minZ = minX;
		if (minZ < minX)
			minX = minZ;
		if (maxX > maxZ)
			maxZ = maxX;
		if (maxZ > maxX)
			maxX = maxZ;
		
		return new BoundingBox(new float[] {minX, maxX, this.minY,
				this.maxY, minZ, maxZ});
	}
	
	/**
	 * Moves the box.
	 * 
	 * @param trans
	 */
	public BoundingBox translate(SimpleVector trans) {
		// Adds each translation component to both bounds of its axis.
		return new BoundingBox(new float[] {
				trans.x+minX, trans.x+maxX, trans.y+minY, trans.y+maxY, trans.z+minZ, trans.z+maxZ});

	}
	
	
	
	/**
	 * Multiplies the box size by a factor. The center point is kept...
	 * 
	 * @param mul
	 */
	public BoundingBox multiply(float mul) {
		// Half extents scaled by the factor; each new bound is the center minus or plus these, so
		// x 0..10 with mul 2 gives center 5, dx 10 and bounds -5..15.
		float dx = (maxX-minX)/2f*mul;
		float dy = (maxY-minY)/2f*mul;
		float dz = (maxZ-minZ)/2f*mul;
		
		float[] nbo = new float[] {
				(maxX-minX)/2f+minX-dx, 
				maxX-(maxX-minX)/2f+dx, 
				(maxY-minY)/2f+minY-dy,
				maxY-(maxY-minY)/2f+dy, 
				(maxZ-minZ)/2f+minZ-dz,
				maxZ-(maxZ-minZ)/2f+dz
		};
		
		return new BoundingBox(nbo);		
	}
	
	public String toString() {
		// Prints the bounds slash-separated as minX/maxX/minY/maxY/minZ/maxZ.
		return new StringBuilder(String.valueOf(minX)).append("/").append(maxX).append("/")
			   .append(minY).append("/").append(maxY).append("/").append(minZ).append("/").append(maxZ).toString();
	}

	/**
	 * Get the bounding box of the given view object in world space
	 * as minX, maxX, minY, maxY, minZ, maxZ.
	 * 
	 * @param vo
	 */
	public static float[] getWorldSpaceBounds(ViewObject vo) {
		// Mesh box in object space, read as minX, maxX, minY, maxY, minZ, maxZ.
		float[] bbo = vo.getMesh().getBoundingBox();
		// Starting values that the first transformed corner always replaces.
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		
		SimpleVector mins = new SimpleVector(bbo[0], bbo[2], bbo[4]);
		SimpleVector maxs = new SimpleVector(bbo[1], bbo[3], bbo[5]);
		
		// All eight corners of the object-space box, so a rotated object still gets bounds
		// enclosing every corner.
		SimpleVector[] vertices = new SimpleVector[8];
		vertices[0] = new SimpleVector(mins.x, mins.y, maxs.z);
		vertices[1] = new SimpleVector(mins.x, mins.y, mins.z);
		vertices[2] = new SimpleVector(maxs.x, mins.y, mins.z);
		vertices[3] = new SimpleVector(maxs.x, mins.y, maxs.z);
		vertices[4] = new SimpleVector(maxs.x, maxs.y, mins.z);
		vertices[5] = new SimpleVector(maxs.x, maxs.y, maxs.z);
		vertices[6] = new SimpleVector(mins.x, maxs.y, mins.z);
		vertices[7] = new SimpleVector(mins.x, maxs.y, maxs.z);
		
		float minx = min;
		float miny = min;
		float minz = min;
		float maxx = max;
		float maxy = max;
		float maxz = max;
		
		for (int i = 0; i < vertices.length; i++) {
			// Each corner is transformed by the world transformation before it updates the running
			// min and max per axis.
			vertices[i].matMul(vo.getWorldTransformation());
			if (vertices[i].x < minx) minx = vertices[i].x;
			if (vertices[i].y < miny) miny = vertices[i].y;
			if (vertices[i].z < minz) minz = vertices[i].z;
			if (vertices[i].x > maxx) maxx = vertices[i].x;
			if (vertices[i].y > maxy) maxy = vertices[i].y;
			if (vertices[i].z > maxz) maxz = vertices[i].z;	
		}		
		
		float[] bb = new float[] {	minx, maxx,
				   miny, maxy, 
				   minz, maxz };
		return bb;	
	}
	
}
