// Stand-in for the absent 3D engine: only the members the game uses.
package com.threed.jpct;

import java.io.Serializable;

/**
 * A 4x4 matrix for row vectors (v' = v*M): rows 0..2 are the x, y and z axes, row 3 the
 * translation. Dumps are row-major, d[row*4+col].
 */
public class Matrix implements Serializable {

	private static final long serialVersionUID = 1L;

	float[][] mat = new float[4][4];

	public Matrix() {
		setIdentity();
	}

	public Matrix(Matrix m) {
		setTo(m);
	}

	public Matrix cloneMatrix() {
		return new Matrix(this);
	}

	public void setIdentity() {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mat[i][j] = i == j ? 1 : 0;
			}
		}
	}

	public void setTo(Matrix m) {
		for (int i = 0; i < 4; i++) {
			System.arraycopy(m.mat[i], 0, mat[i], 0, 4);
		}
	}

	public float get(int row, int col) {
		return mat[row][col];
	}

	public void set(int row, int col, float v) {
		mat[row][col] = v;
	}

	public float[] getDump() {
		return fillDump(new float[16]);
	}

	public float[] fillDump(float[] d) {
		for (int i = 0; i < 16; i++) {
			d[i] = mat[i >> 2][i & 3];
		}
		return d;
	}

	public void setDump(float[] d) {
		for (int i = 0; i < 16; i++) {
			mat[i >> 2][i & 3] = d[i];
		}
	}

	public SimpleVector getXAxis() {
		return getXAxis(new SimpleVector());
	}

	public SimpleVector getXAxis(SimpleVector fill) {
		fill.set(mat[0][0], mat[0][1], mat[0][2]);
		return fill;
	}

	public SimpleVector getYAxis() {
		return getYAxis(new SimpleVector());
	}

	public SimpleVector getYAxis(SimpleVector fill) {
		fill.set(mat[1][0], mat[1][1], mat[1][2]);
		return fill;
	}

	public SimpleVector getZAxis() {
		return getZAxis(new SimpleVector());
	}

	public SimpleVector getZAxis(SimpleVector fill) {
		fill.set(mat[2][0], mat[2][1], mat[2][2]);
		return fill;
	}

	/**
	 * this = this*m
	 */
	public void matMul(Matrix m) {
		float[][] r = new float[4][4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				r[i][j] = mat[i][0] * m.mat[0][j] + mat[i][1] * m.mat[1][j] + mat[i][2] * m.mat[2][j] + mat[i][3] * m.mat[3][j];
			}
		}
		mat = r;
	}

	public void scalarMul(float s) {
		for (float[] row : mat) {
			for (int j = 0; j < 4; j++) {
				row[j] *= s;
			}
		}
	}

	public void translate(float x, float y, float z) {
		mat[3][0] += x;
		mat[3][1] += y;
		mat[3][2] += z;
	}

	public void translate(SimpleVector v) {
		translate(v.x, v.y, v.z);
	}

	public void rotateX(float a) {
		matMul(rotation(1, 0, 0, a));
	}

	public void rotateY(float a) {
		matMul(rotation(0, 1, 0, a));
	}

	public void rotateZ(float a) {
		matMul(rotation(0, 0, 1, a));
	}

	/**
	 * this = this*R with R turning by a around the axis, the opposite way to rotateX/Y/Z: the game
	 * turns an entity by rotateY(a) and its inverse (the view) by rotateAxis(its y axis, a)
	 * (PlayerImpl), which keeps them inverse only so.
	 */
	public void rotateAxis(SimpleVector axis, float a) {
		SimpleVector k = axis.normalize();
		matMul(rotation(k.x, k.y, k.z, -a));
	}

	/**
	 * The right-handed rotation by a around the unit axis (x,y,z) in row-vector form, so that
	 * rotateY(a) gives m[0][2] = -sin(a).
	 */
	static Matrix rotation(float x, float y, float z, float a) {
		float c = (float) Math.cos(a), s = (float) Math.sin(a), t = 1 - c;
		Matrix r = new Matrix();
		float[][] m = r.mat;
		m[0][0] = c + t * x * x;
		m[0][1] = t * x * y + s * z;
		m[0][2] = t * x * z - s * y;
		m[1][0] = t * x * y - s * z;
		m[1][1] = c + t * y * y;
		m[1][2] = t * y * z + s * x;
		m[2][0] = t * x * z + s * y;
		m[2][1] = t * y * z - s * x;
		m[2][2] = c + t * z * z;
		return r;
	}

	/**
	 * The inverse of the 3x3 part (its transpose for a rotation, general otherwise), translation
	 * cleared.
	 */
	public Matrix invert3x3() {
		return invert3x3(new Matrix());
	}

	public Matrix invert3x3(Matrix fill) {
		float[][] m = mat;
		float c00 = m[1][1] * m[2][2] - m[1][2] * m[2][1], c01 = m[1][2] * m[2][0] - m[1][0] * m[2][2],
				c02 = m[1][0] * m[2][1] - m[1][1] * m[2][0];
		float det = m[0][0] * c00 + m[0][1] * c01 + m[0][2] * c02;
		float d = det == 0 ? 0 : 1 / det;
		float[][] r = new float[4][4];
		r[0][0] = c00 * d;
		r[1][0] = c01 * d;
		r[2][0] = c02 * d;
		r[0][1] = (m[0][2] * m[2][1] - m[0][1] * m[2][2]) * d;
		r[1][1] = (m[0][0] * m[2][2] - m[0][2] * m[2][0]) * d;
		r[2][1] = (m[0][1] * m[2][0] - m[0][0] * m[2][1]) * d;
		r[0][2] = (m[0][1] * m[1][2] - m[0][2] * m[1][1]) * d;
		r[1][2] = (m[0][2] * m[1][0] - m[0][0] * m[1][2]) * d;
		r[2][2] = (m[0][0] * m[1][1] - m[0][1] * m[1][0]) * d;
		r[3][3] = 1;
		fill.mat = r;
		return fill;
	}

	/**
	 * this = source + (dest - source) * weight, element by element.
	 */
	public void interpolate(Matrix source, Matrix dest, float weight) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mat[i][j] = source.mat[i][j] + (dest.mat[i][j] - source.mat[i][j]) * weight;
			}
		}
	}

	/**
	 * Sets the 3x3 part: z axis along dir, y axis as near to up as it can, x = y cross z.
	 */
	public void setOrientation(SimpleVector dir, SimpleVector up) {
		SimpleVector z = dir.normalize();
		SimpleVector x = cross(up, z);
		if (x.length() < 1e-6f) {
			x = cross(Math.abs(z.y) > 0.5f ? new SimpleVector(0, 0, -z.y) : new SimpleVector(0, 1, 0), z);
		}
		x = x.normalize();
		SimpleVector y = cross(z, x);
		float[][] m = mat;
		m[0][0] = x.x;
		m[0][1] = x.y;
		m[0][2] = x.z;
		m[1][0] = y.x;
		m[1][1] = y.y;
		m[1][2] = y.z;
		m[2][0] = z.x;
		m[2][1] = z.y;
		m[2][2] = z.z;
	}

	static SimpleVector cross(SimpleVector a, SimpleVector b) {
		return new SimpleVector(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
}
