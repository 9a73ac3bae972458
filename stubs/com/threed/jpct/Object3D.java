// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A mesh placed in the world. World transformation (row vectors): T(-pivot) * R * T(pivot) *
 * T(translation) * the parents' world transformations, where R is the rotation matrix with the
 * uniform scale folded in. Rendering state is ignored.
 */
public class Object3D implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int COLLISION_CHECK_NONE = 0;
	public static final int COLLISION_CHECK_OTHERS = 1;
	public static final int LIGHTING_NO_LIGHTS = 1;
	public static final int TRANSPARENCY_MODE_DEFAULT = 0;

	static final float MISS = 1.0E12f;
	private static int nextId;

	Mesh mesh;
	/** stage 0 texture id per polygon */
	int[] tex;
	private final int id = nextId++;
	private Matrix rot = new Matrix();
	private float scale = 1;
	private SimpleVector trans = new SimpleVector();
	private SimpleVector pivot = new SimpleVector();
	private SimpleVector center = new SimpleVector();
	private List<Object3D> parents = new ArrayList<Object3D>();
	private List<CollisionListener> listeners = new ArrayList<CollisionListener>();
	private boolean visible = true;
	private int collisionMode;
	boolean target;
	private Animation anim;
	private OcTree ocTree;

	/**
	 * An empty object for up to maxTriangles triangles (addTriangle).
	 */
	public Object3D(int maxTriangles) {
		mesh = new Mesh(maxTriangles);
		tex = new int[Math.max(1, maxTriangles)];
	}

	/**
	 * A copy that shares the mesh (reuseMesh) or gets its own; textures, transformation, pivot,
	 * center and animation are copied.
	 */
	public Object3D(Object3D o, boolean reuseMesh) {
		mesh = reuseMesh ? o.mesh : o.mesh.cloneMesh(false);
		tex = o.tex.clone();
		rot.setTo(o.rot);
		scale = o.scale;
		trans.set(o.trans);
		pivot.set(o.pivot);
		center.set(o.center);
		anim = o.anim;
	}

	public static Object3D createDummyObj() {
		return new Object3D(0);
	}

	/**
	 * A new object with a's polygons, then b's.
	 */
	public static Object3D mergeObjects(Object3D a, Object3D b) {
		Object3D r = new Object3D(a.mesh.pc + b.mesh.pc);
		for (Object3D o : new Object3D[] { a, b }) {
			Mesh m = o.mesh;
			for (int i = 0; i < m.pc; i++) {
				int k = i * 3;
				float[] t = m.uv;
				r.addTriangle(m.v[m.p[k]], t[k * 2], t[k * 2 + 1], m.v[m.p[k + 1]], t[k * 2 + 2], t[k * 2 + 3], m.v[m.p[k + 2]], t[k * 2 + 4],
						t[k * 2 + 5]);
				r.tex[i + (o == a ? 0 : a.mesh.pc)] = o.tex[i];
			}
		}
		return r;
	}

	/**
	 * Appends a triangle and returns its polygon id; ids follow the order of addition.
	 */
	public int addTriangle(SimpleVector a, float u0, float v0, SimpleVector b, float u1, float v1, SimpleVector c, float u2, float v2) {
		int id = mesh.addPolygon(mesh.addVertex(a), mesh.addVertex(b), mesh.addVertex(c), u0, v0, u1, v1, u2, v2);
		if (id >= tex.length) {
			tex = Arrays.copyOf(tex, tex.length * 2);
		}
		return id;
	}

	public Mesh getMesh() {
		return mesh;
	}

	public PolygonManager getPolygonManager() {
		return new PolygonManager(this);
	}

	public int getID() {
		return id;
	}

	/**
	 * The name is dropped in this stub, unlike jPCT, which keeps it for later lookup.
	 */
	public void setName(String name) {
	}

	// transformation

	public void translate(SimpleVector v) {
		trans.add(v);
	}

	public void translate(float x, float y, float z) {
		trans.x += x;
		trans.y += y;
		trans.z += z;
	}

	public void clearTranslation() {
		trans.set(0, 0, 0);
	}

	public SimpleVector getTranslation() {
		return new SimpleVector(trans);
	}

	public SimpleVector getTranslation(SimpleVector fill) {
		fill.set(trans);
		return fill;
	}

	public void rotateX(float a) {
		rot.rotateX(a);
	}

	public void rotateY(float a) {
		rot.rotateY(a);
	}

	public void rotateZ(float a) {
		rot.rotateZ(a);
	}

	/**
	 * The live rotation matrix, scale included.
	 */
	public Matrix getRotationMatrix() {
		return rot;
	}

	public void clearRotation() {
		rot.setIdentity();
		scale = 1;
	}

	/**
	 * Rescales the rotation matrix by scale/oldScale.
	 */
	public void setScale(float s) {
		float f = scale == 0 ? s : s / scale;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				rot.mat[i][j] *= f;
			}
		}
		scale = s;
	}

	public float getScale() {
		return scale;
	}

	public void setRotationPivot(SimpleVector p) {
		pivot.set(p);
	}

	public SimpleVector getRotationPivot() {
		return new SimpleVector(pivot);
	}

	public void setCenter(SimpleVector c) {
		center.set(c);
	}

	public SimpleVector getCenter() {
		return new SimpleVector(center);
	}

	public void addParent(Object3D p) {
		parents.add(p);
	}

	public void addChild(Object3D c) {
		c.addParent(this);
	}

	public boolean hasParent(Object3D p) {
		return parents.contains(p);
	}

	public Object3D[] getParents() {
		return parents.toArray(new Object3D[0]);
	}

	public Matrix getWorldTransformation() {
		return getWorldTransformation(new Matrix());
	}

	public Matrix getWorldTransformation(Matrix fill) {
		fill.setIdentity();
		fill.translate(-pivot.x, -pivot.y, -pivot.z);
		fill.matMul(rot);
		fill.translate(pivot);
		fill.translate(trans);
		for (Object3D p : parents) {
			fill.matMul(p.getWorldTransformation());
		}
		return fill;
	}

	public SimpleVector getTransformedCenter() {
		return getTransformedCenter(new SimpleVector());
	}

	public SimpleVector getTransformedCenter(SimpleVector fill) {
		fill.set(center);
		fill.matMul(getWorldTransformation());
		return fill;
	}

	public SimpleVector getXAxis() {
		return getWorldTransformation().getXAxis().normalize();
	}

	public SimpleVector getYAxis() {
		return getWorldTransformation().getYAxis().normalize();
	}

	/**
	 * Bakes the rotation (scale included) around the pivot into the mesh.
	 */
	public void rotateMesh() {
		Matrix m = new Matrix();
		m.translate(-pivot.x, -pivot.y, -pivot.z);
		m.matMul(rot);
		m.translate(pivot);
		transformMesh(m);
	}

	public void translateMesh() {
		Matrix m = new Matrix();
		m.translate(trans);
		transformMesh(m);
	}

	private void transformMesh(Matrix m) {
		for (int i = 0; i < mesh.vc; i++) {
			mesh.v[i].matMul(m);
		}
		mesh.changed();
	}

	// mesh data

	/**
	 * Bounding box, center, and the rotation pivot set to the center.
	 */
	public void build() {
		calcBoundingBox();
		calcCenter();
		pivot.set(center);
	}

	/**
	 * Empty in this stub, unlike jPCT, which computes the object's bounding box here;
	 * Mesh.getBoundingBox works the box out when it is needed instead.
	 */
	public void calcBoundingBox() {
	}

	/**
	 * Empty in this stub, unlike jPCT, which computes vertex normals here.
	 */
	public void calcNormals() {
	}

	/**
	 * The center of the bounding box.
	 */
	public void calcCenter() {
		float[] b = mesh.getBoundingBox();
		center.set((b[0] + b[1]) / 2, (b[2] + b[3]) / 2, (b[4] + b[5]) / 2);
	}

	public void calcTangentVectors() {
	}

	/**
	 * Empty in this stub, unlike jPCT, which recomputes the texture coordinates here, so
	 * getTextureUV keeps returning the coordinates the mesh was built with.
	 */
	public void calcTextureWrapSpherical() {
	}

	public void setTexture(String name) {
		Arrays.fill(tex, Math.max(0, TextureManager.getInstance().getTextureID(name)));
	}

	/**
	 * Sets stage 0's texture id on every polygon; the texture coordinates stay.
	 */
	public void setTexture(TextureInfo ti) {
		Arrays.fill(tex, ti.textures[0]);
	}

	public void setAnimationSequence(Animation a) {
		anim = a;
	}

	public Animation getAnimationSequence() {
		return anim;
	}

	/**
	 * Empty in this stub, unlike jPCT, which morphs the mesh to the given keyframe, so vertices
	 * and collisions never change with animation.
	 */
	public void animate(float index) {
	}

	public void animate(float index, int seq) {
	}

	// collisions

	public void setVisibility(boolean v) {
		visible = v;
	}

	public boolean getVisibility() {
		return visible;
	}

	public void setCollisionMode(int mode) {
		collisionMode = mode;
	}

	public int getCollisionMode() {
		return collisionMode;
	}

	public void setCollisionOptimization(boolean optimize) {
	}

	public void addCollisionListener(CollisionListener l) {
		listeners.add(l);
	}

	public void removeCollisionListener(CollisionListener l) {
		listeners.remove(l);
	}

	public boolean wasTargetOfLastCollision() {
		return target;
	}

	/**
	 * Distance along dir (in units of its length) to the nearest polygon within max, or 1.0E12 when
	 * there is none.
	 */
	public float calcMinDistance(SimpleVector org, SimpleVector dir, float max) {
		int[] poly = new int[1];
		float d = rayCast(org, dir, max, poly);
		if (d != MISS) {
			notifyListeners(poly[0]);
		}
		return d;
	}

	void notifyListeners(int poly) {
		for (CollisionListener l : new ArrayList<CollisionListener>(listeners)) {
			l.collision(new CollisionEvent(l.requiresPolygonIDs() ? new int[] { poly } : null));
		}
	}

	/**
	 * Nearest hit of the ray (double-sided) within max along dir, its polygon id into poly[0]; MISS
	 * if none.
	 */
	float rayCast(SimpleVector org, SimpleVector dir, float max, int[] poly) {
		Matrix inv = inverse(getWorldTransformation());
		SimpleVector o = new SimpleVector(org), d = new SimpleVector(dir);
		o.matMul(inv);
		d.rotate(inv);
		float ex = d.x * Math.min(max, 1e7f), ez = d.z * Math.min(max, 1e7f);
		float best = MISS;
		for (int i : polygons(o.x + Math.min(0, ex), o.x + Math.max(0, ex), o.z + Math.min(0, ez), o.z + Math.max(0, ez))) {
			SimpleVector a = mesh.v[mesh.p[i * 3]], b = mesh.v[mesh.p[i * 3 + 1]], c = mesh.v[mesh.p[i * 3 + 2]];
			float e1x = b.x - a.x, e1y = b.y - a.y, e1z = b.z - a.z, e2x = c.x - a.x, e2y = c.y - a.y, e2z = c.z - a.z;
			float px = d.y * e2z - d.z * e2y, py = d.z * e2x - d.x * e2z, pz = d.x * e2y - d.y * e2x;
			float det = e1x * px + e1y * py + e1z * pz;
			if (Math.abs(det) < 1e-12f) {
				continue;
			}
			float tx = o.x - a.x, ty = o.y - a.y, tz = o.z - a.z;
			float u = (tx * px + ty * py + tz * pz) / det;
			float qx = ty * e1z - tz * e1y, qy = tz * e1x - tx * e1z, qz = tx * e1y - ty * e1x;
			float w = (d.x * qx + d.y * qy + d.z * qz) / det;
			float t = (e2x * qx + e2y * qy + e2z * qz) / det;
			if (u >= 0 && w >= 0 && u + w <= 1 && t >= 0 && t <= max && t < best) {
				best = t;
				poly[0] = i;
			}
		}
		return best;
	}

	/**
	 * Ids of the polygons that may lie within the object-space x/z range.
	 */
	int[] polygons(float x0, float x1, float z0, float z1) {
		int[] ids = mesh.polygons(x0, x1, z0, z1);
		if (ids == null) {
			ids = new int[mesh.pc];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = i;
			}
		}
		return ids;
	}

	/**
	 * The inverse of an affine transformation.
	 */
	static Matrix inverse(Matrix m) {
		Matrix r = m.invert3x3();
		SimpleVector t = new SimpleVector(-m.mat[3][0], -m.mat[3][1], -m.mat[3][2]);
		t.rotate(r);
		r.translate(t);
		return r;
	}

	public void setOcTree(OcTree tree) {
		ocTree = tree;
	}

	public OcTree getOcTree() {
		return ocTree;
	}

	// rendering state, ignored

	public void compile() {
	}

	public void compile(boolean dynamic) {
	}

	public void strip() {
	}

	public void touch() {
	}

	public void enableLazyTransformations() {
	}

	public void forceGeometryIndices(boolean force) {
	}

	public void shareCompiledData(Object3D o) {
	}

	public void shareTextureData(Object3D o) {
	}

	public void setAdditionalColor(int r, int g, int b) {
	}

	public void setBillboarding(boolean b) {
	}

	public void setCulling(boolean c) {
	}

	public void setFixedPointMode(boolean f) {
	}

	public void setLighting(int mode) {
	}

	public void setMaxLights(int n) {
	}

	public void setRenderHook(IRenderHook hook) {
	}

	public void setShader(GLSLShader shader) {
	}

	public void setSortOffset(float offset) {
	}

	public void setTextureMatrix(Matrix m) {
	}

	public void setTransparency(int t) {
	}

	public void setTransparencyMode(int mode) {
	}

	public void setVirtualizer(Virtualizer v) {
	}
}
