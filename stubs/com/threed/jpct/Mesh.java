// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Triangles over shared vertices in object space, with stage 0 texture coordinates.
 */
public class Mesh implements Serializable {

	private static final long serialVersionUID = 1L;

	SimpleVector[] v;
	int vc;
	/** three vertex indices per polygon */
	int[] p;
	/** u0,v0,u1,v1,u2,v2 per polygon */
	float[] uv;
	int pc;
	private IVertexController controller;
	private boolean modify;
	/** polygon ids per cell of an x/z grid over the bounding box, built on demand */
	private transient int[][] cells;
	private transient float[] box;

	Mesh(int maxPolys) {
		v = new SimpleVector[Math.max(3, maxPolys * 3)];
		p = new int[Math.max(1, maxPolys) * 3];
		uv = new float[p.length * 2];
	}

	int addVertex(SimpleVector s) {
		if (vc == v.length) {
			v = Arrays.copyOf(v, vc * 2);
		}
		v[vc] = new SimpleVector(s);
		return vc++;
	}

	int addPolygon(int a, int b, int c, float u0, float v0, float u1, float v1, float u2, float v2) {
		if (pc * 3 == p.length) {
			p = Arrays.copyOf(p, p.length * 2);
			uv = Arrays.copyOf(uv, uv.length * 2);
		}
		p[pc * 3] = a;
		p[pc * 3 + 1] = b;
		p[pc * 3 + 2] = c;
		float[] t = { u0, v0, u1, v1, u2, v2 };
		System.arraycopy(t, 0, uv, pc * 6, 6);
		changed();
		return pc++;
	}

	/**
	 * The compressed flag is ignored in this stub, unlike jPCT, where it asks for a compacted
	 * clone; the copy here also carries no vertex controller.
	 */
	public Mesh cloneMesh(boolean compressed) {
		Mesh m = new Mesh(pc);
		for (int i = 0; i < vc; i++) {
			m.addVertex(v[i]);
		}
		m.p = p.clone();
		m.uv = uv.clone();
		m.pc = pc;
		return m;
	}

	public void compress() {
	}

	public void setLocked(boolean locked) {
	}

	/**
	 * {minX, maxX, minY, maxY, minZ, maxZ} of the current vertices.
	 */
	public float[] getBoundingBox() {
		if (box != null) {
			return box.clone();
		}
		float[] b = { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE };
		for (int i = 0; i < vc; i++) {
			SimpleVector s = v[i];
			b[0] = Math.min(b[0], s.x);
			b[1] = Math.max(b[1], s.x);
			b[2] = Math.min(b[2], s.y);
			b[3] = Math.max(b[3], s.y);
			b[4] = Math.min(b[4], s.z);
			b[5] = Math.max(b[5], s.z);
		}
		box = vc == 0 ? new float[6] : b;
		return box.clone();
	}

	void changed() {
		cells = null;
		box = null;
	}

	/**
	 * Ids of the polygons whose x/z extent may meet the given one (object space); null for all.
	 */
	int[] polygons(float x0, float x1, float z0, float z1) {
		if (pc < 64) {
			return null;
		}
		float[] b = getBoundingBox();
		int n = (int) Math.min(128, Math.sqrt(pc / 4));
		float sx = (b[1] - b[0]) / n + 1e-3f, sz = (b[5] - b[4]) / n + 1e-3f;
		if (cells == null) {
			int[][] c = new int[n * n][];
			int[] cnt = new int[n * n];
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < pc; i++) {
					SimpleVector a = v[p[i * 3]], d = v[p[i * 3 + 1]], e = v[p[i * 3 + 2]];
					int cx0 = (int) ((Math.min(a.x, Math.min(d.x, e.x)) - b[0]) / sx), cx1 = (int) ((Math.max(a.x, Math.max(d.x, e.x)) - b[0]) / sx);
					int cz0 = (int) ((Math.min(a.z, Math.min(d.z, e.z)) - b[4]) / sz), cz1 = (int) ((Math.max(a.z, Math.max(d.z, e.z)) - b[4]) / sz);
					for (int x = cx0; x <= cx1; x++) {
						for (int z = cz0; z <= cz1; z++) {
							int k = x * n + z;
							if (pass == 0) {
								cnt[k]++;
							} else {
								c[k][--cnt[k]] = i;
							}
						}
					}
				}
				for (int k = 0; k < n * n && pass == 0; k++) {
					c[k] = new int[cnt[k]];
				}
			}
			cells = c;
		}
		int cx0 = Math.max(0, (int) Math.floor((x0 - b[0]) / sx)), cx1 = Math.min(n - 1, (int) ((x1 - b[0]) / sx));
		int cz0 = Math.max(0, (int) Math.floor((z0 - b[4]) / sz)), cz1 = Math.min(n - 1, (int) ((z1 - b[4]) / sz));
		java.util.BitSet ids = new java.util.BitSet(pc);
		for (int x = cx0; x <= cx1; x++) {
			for (int z = cz0; z <= cz1; z++) {
				for (int i : cells[x * n + z]) {
					ids.set(i);
				}
			}
		}
		return ids.stream().toArray();
	}

	/**
	 * Attaches the controller and calls its setup(). With modify, every apply starts from the result
	 * of the one before; without, from the vertices at attach time.
	 */
	public boolean setVertexController(IVertexController c, boolean modify) {
		controller = c;
		this.modify = modify;
		if (c instanceof GenericVertexController g) {
			g.init(this);
		}
		return c.setup();
	}

	/**
	 * Runs the controller's apply(); its destination vertices become the mesh.
	 */
	public void applyVertexController() {
		if (controller == null) {
			return;
		}
		controller.apply();
		if (controller instanceof GenericVertexController g) {
			for (int i = 0; i < vc; i++) {
				v[i].set(g.dst[i]);
				if (modify) {
					g.src[i].set(g.dst[i]);
				}
			}
			changed();
		}
	}

	public void removeVertexController() {
		controller = null;
	}
}
