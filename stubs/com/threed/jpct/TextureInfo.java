// Stand-in for the absent 3D engine: the texture ids, uv coordinates and blend modes of a polygon's stages.
package com.threed.jpct;

/**
 * Stage 0 is the base texture; added stages take stage 0's uv coordinates unless given their own.
 * The fields are read by the stand-in's polygon code.
 */
public class TextureInfo {

	final int[] textures = new int[Config.maxTextureLayers];
	final int[] modes = new int[Config.maxTextureLayers];
	/** Six floats per stage: u0, v0, u1, v1, u2, v2. */
	final float[] uvs = new float[Config.maxTextureLayers * 6];
	int stageCnt = 1;

	public TextureInfo(int id) {
		textures[0] = id;
	}

	public TextureInfo(int id, float u0, float v0, float u1, float v1, float u2, float v2) {
		set(id, 0, u0, v0, u1, v1, u2, v2, 0);
	}

	public void add(int id, int mode) {
		add(id, uvs[0], uvs[1], uvs[2], uvs[3], uvs[4], uvs[5], mode);
	}

	public void add(int id, float u0, float v0, float u1, float v1, float u2, float v2, int mode) {
		set(id, stageCnt, u0, v0, u1, v1, u2, v2, mode);
	}

	public void set(int id, int stage, float u0, float v0, float u1, float v1, float u2, float v2, int mode) {
		textures[stage] = id;
		modes[stage] = mode;
		int s = stage * 6;
		uvs[s] = u0;
		uvs[s + 1] = v0;
		uvs[s + 2] = u1;
		uvs[s + 3] = v1;
		uvs[s + 4] = u2;
		uvs[s + 5] = v2;
		stageCnt = Math.max(stageCnt, stage + 1);
	}
}
