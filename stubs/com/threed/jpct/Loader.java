// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the placeholder mesh files under assets/mesh/ instead of serialized models. They are plain
 * text, one statement a line ('#' starts a comment); each box or grid line starts a new object:
 * <pre>
 * box minX maxX minY maxY minZ maxZ [split] [texture]
 *                                     a box, each face split into split*split squares (default 1)
 *                                     of two triangles, faces in the order -y, +y, -x, +x, -z, +z
 * grid minX maxX minZ maxZ cells [texture]      a flat square grid at y = 0, cells*cells squares
 * anim count                                    the last object gets an Animation with count
 *                                               sub-sequences (1..count)
 * </pre>
 * Normals face outwards (the grid's up, -y). A texture name that TextureManager does not know gives
 * texture 0. loadSerializedObject returns the first object.
 */
public class Loader {

	private Loader() {
	}

	public static String loadTextFile(InputStream in) {
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object3D loadSerializedObject(InputStream in) {
		return loadSerializedObjectArray(in)[0];
	}

	public static Object3D[] loadSerializedObjectArray(InputStream in) {
		List<Object3D> objs = new ArrayList<Object3D>();
		for (String line : loadTextFile(in).split("\n")) {
			String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
			float[] f = new float[8];
			String texture = null;
			for (int i = 1, n = 0; i < t.length; i++) {
				if (t[i].matches("-?[0-9.]+")) {
					f[n++] = Float.parseFloat(t[i]);
				} else {
					texture = t[i];
				}
			}
			Object3D o = null;
			if (t[0].equals("box")) {
				o = box(f, Math.max(1, (int) f[6]));
			} else if (t[0].equals("grid")) {
				o = grid(f[0], f[1], f[2], f[3], (int) f[4]);
			} else if (t[0].equals("anim")) {
				Animation a = new Animation((int) f[0]);
				for (int i = 1; i <= f[0]; i++) {
					a.createSubSequence("seq" + i);
				}
				objs.get(objs.size() - 1).setAnimationSequence(a);
			}
			if (o != null) {
				if (texture != null) {
					o.setTexture(texture);
				}
				objs.add(o);
			}
		}
		if (objs.isEmpty()) {
			throw new RuntimeException("No object in mesh file!");
		}
		return objs.toArray(new Object3D[0]);
	}

	/**
	 * Does nothing in this stub, unlike jPCT, where the flag changes how later loads handle shared
	 * vertices; meshes here keep every vertex as written.
	 */
	public static void setVertexOptimization(boolean optimize) {
	}

	private static Object3D box(float[] b, int s) {
		Object3D o = new Object3D(12 * s * s);
		Mesh m = o.mesh;
		SimpleVector[] c = new SimpleVector[8];
		for (int i = 0; i < 8; i++) {
			c[i] = new SimpleVector(b[i & 1], b[2 + (i >> 1 & 1)], b[4 + (i >> 2)]);
		}
		// corner i: x from bit 0, y from bit 1, z from bit 2; faces -y, +y, -x, +x, -z, +z
		int[][] faces = { { 0, 4, 5, 1 }, { 2, 3, 7, 6 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 }, { 0, 1, 3, 2 }, { 4, 6, 7, 5 } };
		for (int[] q : faces) {
			int base = m.vc;
			for (int i = 0; i <= s; i++) {
				for (int j = 0; j <= s; j++) {
					SimpleVector a = lerp(c[q[0]], c[q[1]], (float) j / s), d = lerp(c[q[3]], c[q[2]], (float) j / s);
					m.addVertex(lerp(a, d, (float) i / s));
				}
			}
			for (int i = 0; i < s; i++) {
				for (int j = 0; j < s; j++) {
					int v = base + i * (s + 1) + j, w = v + s + 1;
					float u0 = (float) i / s, v0 = (float) j / s, u1 = u0 + 1f / s, v1 = v0 + 1f / s;
					m.addPolygon(v, w, v + 1, u0, v0, u1, v0, u0, v1);
					m.addPolygon(w, w + 1, v + 1, u1, v0, u1, v1, u0, v1);
				}
			}
		}
		return o;
	}

	private static SimpleVector lerp(SimpleVector a, SimpleVector b, float f) {
		SimpleVector r = b.calcSub(a);
		r.scalarMul(f);
		r.add(a);
		return r;
	}

	private static Object3D grid(float x0, float x1, float z0, float z1, int n) {
		Object3D o = new Object3D(n * n * 2);
		Mesh m = o.mesh;
		for (int i = 0; i <= n; i++) {
			for (int j = 0; j <= n; j++) {
				m.addVertex(new SimpleVector(x0 + (x1 - x0) * i / n, 0, z0 + (z1 - z0) * j / n));
			}
		}
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				int a = i * (n + 1) + j, b = a + n + 1;
				float u = (float) i / n, v = (float) j / n, d = 1f / n;
				m.addPolygon(a, b, a + 1, u, v, u + d, v, u, v + d);
				m.addPolygon(b, b + 1, a + 1, u + d, v, u + d, v + d, u, v + d);
			}
		}
		return o;
	}
}
