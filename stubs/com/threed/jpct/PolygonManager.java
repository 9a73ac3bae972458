// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

/**
 * Per-polygon access to an object: ids 0..getMaxPolygonID()-1 in the order of addition.
 */
public class PolygonManager {

	private final Object3D obj;

	PolygonManager(Object3D obj) {
		this.obj = obj;
	}

	public int getMaxPolygonID() {
		return obj.mesh.pc;
	}

	public int getPolygonTexture(int poly) {
		return obj.tex[poly];
	}

	public void setPolygonTexture(int poly, int texId) {
		obj.tex[poly] = texId;
	}

	/**
	 * Stage 0 of the info: texture id and texture coordinates.
	 */
	public void setPolygonTexture(int poly, TextureInfo ti) {
		obj.tex[poly] = ti.textures[0];
		System.arraycopy(ti.uvs, 0, obj.mesh.uv, poly * 6, 6);
	}

	/**
	 * A new vector (u, v, 0).
	 */
	public SimpleVector getTextureUV(int poly, int vertex) {
		float[] uv = obj.mesh.uv;
		int i = poly * 6 + vertex * 2;
		return new SimpleVector(uv[i], uv[i + 1], 0);
	}

	public SimpleVector getTransformedVertex(int poly, int vertex) {
		return getTransformedVertex(poly, vertex, obj.getWorldTransformation(), new SimpleVector());
	}

	public SimpleVector getTransformedVertex(int poly, int vertex, Matrix world, SimpleVector fill) {
		fill.set(obj.mesh.v[obj.mesh.p[poly * 3 + vertex]]);
		fill.matMul(world);
		return fill;
	}

	public SimpleVector getTransformedNormal(int poly) {
		return getTransformedNormal(poly, obj.getWorldTransformation(), new SimpleVector());
	}

	/**
	 * The unit face normal (v1-v0) x (v2-v0) in world space.
	 */
	public SimpleVector getTransformedNormal(int poly, Matrix world, SimpleVector fill) {
		SimpleVector a = getTransformedVertex(poly, 0, world, new SimpleVector());
		SimpleVector b = getTransformedVertex(poly, 1, world, new SimpleVector());
		fill = getTransformedVertex(poly, 2, world, fill);
		b.sub(a);
		fill.sub(a);
		return Matrix.cross(b, fill).normalize(fill);
	}
}
