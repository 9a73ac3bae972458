// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

/**
 * Screen to world and back through a camera and the frame buffer's size. A point (x, y, z) in camera
 * space lies on screen at w/2 + x/z*w/fov, h/2 + y/z*w/fov: the field of view is the width of the
 * view at distance 1 (1.5 gives about 74 degrees across).
 */
public class Interact2D {

	private Interact2D() {
	}

	/**
	 * The screen point (x, y, z in camera space), or null when the point is not in front of the
	 * camera.
	 */
	public static SimpleVector project3D2D(Camera cam, FrameBuffer fb, SimpleVector v) {
		SimpleVector p = cam.getPosition();
		p.scalarMul(-1);
		p.add(v);
		p.matMul(cam.getBack());
		if (p.z <= 0) {
			return null;
		}
		float f = fb.getWidth() / cam.fov / p.z;
		return new SimpleVector(fb.getWidth() / 2f + p.x * f, fb.getHeight() / 2f + p.y * f, p.z);
	}

	/**
	 * The point in camera space at depth z behind the screen point.
	 */
	public static SimpleVector reproject2D3D(Camera cam, FrameBuffer fb, int x, int y, float z) {
		float f = cam.fov / fb.getWidth() * z;
		return new SimpleVector((x - fb.getWidth() / 2f) * f, (y - fb.getHeight() / 2f) * f, z);
	}

	/**
	 * The unit direction in world space through the screen point, written into fill.
	 */
	public static SimpleVector reproject2D3DWS(Camera cam, FrameBuffer fb, int x, int y, SimpleVector fill) {
		SimpleVector c = reproject2D3D(cam, fb, x, y, 1);
		fill.set(cam.axis(0, new SimpleVector()));
		fill.scalarMul(c.x);
		SimpleVector t = cam.axis(1, new SimpleVector());
		t.scalarMul(c.y);
		fill.add(t);
		fill.add(cam.getDirection());
		return fill.normalize(fill);
	}
}
