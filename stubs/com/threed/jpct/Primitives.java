// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

/**
 * Shapes with outward normals ((v1-v0) x (v2-v0)), texture 0 and plain texture coordinates.
 */
public class Primitives {

	private Primitives() {
	}

	/**
	 * A cube of half side s around the origin, turned by 45 degrees around y so that its corners lie
	 * on the x and z axes; rotateY(-PI/4) makes it axis-aligned.
	 */
	public static Object3D getCube(float s) {
		return getCylinder(4, s * (float) Math.sqrt(2), 1 / (float) Math.sqrt(2));
	}

	/**
	 * A prism with the given number of sides whose corners lie at distance r from the y axis, the
	 * first on +x, from y = -r*height to r*height.
	 */
	public static Object3D getCylinder(int sides, float r, float height) {
		Object3D o = new Object3D(sides * 4);
		float h = r * height;
		SimpleVector top = new SimpleVector(0, -h, 0), bottom = new SimpleVector(0, h, 0);
		for (int i = 0; i < sides; i++) {
			double a0 = Math.PI * 2 * i / sides, a1 = Math.PI * 2 * (i + 1) / sides;
			float x0 = r * (float) Math.cos(a0), z0 = r * (float) Math.sin(a0), x1 = r * (float) Math.cos(a1), z1 = r * (float) Math.sin(a1);
			SimpleVector t0 = new SimpleVector(x0, -h, z0), t1 = new SimpleVector(x1, -h, z1);
			SimpleVector b0 = new SimpleVector(x0, h, z0), b1 = new SimpleVector(x1, h, z1);
			o.addTriangle(t0, 0, 0, b0, 0, 1, t1, 1, 0);
			o.addTriangle(t1, 1, 0, b0, 0, 1, b1, 1, 1);
			o.addTriangle(top, 0.5f, 0.5f, t0, 0, 0, t1, 1, 0);
			o.addTriangle(bottom, 0.5f, 0.5f, b1, 1, 1, b0, 0, 1);
		}
		return o;
	}

	/**
	 * quads*quads squares, each s wide, in the x/y plane around the origin, facing -z.
	 */
	public static Object3D getPlane(int quads, float s) {
		Object3D o = new Object3D(quads * quads * 2);
		float h = quads * s / 2;
		for (int i = 0; i < quads; i++) {
			for (int j = 0; j < quads; j++) {
				float x = i * s - h, y = j * s - h, u = (float) i / quads, v = (float) j / quads, d = 1f / quads;
				SimpleVector a = new SimpleVector(x, y, 0), b = new SimpleVector(x + s, y, 0);
				SimpleVector c = new SimpleVector(x, y + s, 0), e = new SimpleVector(x + s, y + s, 0);
				o.addTriangle(a, u, v, c, u, v + d, b, u + d, v);
				o.addTriangle(b, u + d, v, c, u, v + d, e, u + d, v + d);
			}
		}
		return o;
	}
}
