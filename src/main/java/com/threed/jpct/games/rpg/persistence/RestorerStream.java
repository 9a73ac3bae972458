/*
 * Wraps one input stream and forwards each typed read to the matching static reader in `Restorer`,
 * so persistable classes read their fields without handling the stream themselves. A few methods
 * turn stored arrays into engine types: a grid position, a vector or a matrix. In each of these, a
 * null array gives a null result.
 */
package com.threed.jpct.games.rpg.persistence;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.astar.GridPosition;

import java.io.IOException;
import java.io.InputStream;

public class RestorerStream {

	private InputStream is = null;
	
	public RestorerStream(InputStream is) {
		this.is = is;
	}
	
	public void skipName() throws Exception {
		Restorer.skipName(is);
	}
	
	public GridPosition readPosition() throws Exception {
		// The position is stored as an int array, and its first two elements are passed to
		// `GridPosition`.
		int[] ret = Restorer.readIntArray(is);
		if (ret == null) {
			return null;
		} else {
			return new GridPosition(ret[0], ret[1]);	
		}
	}
	
	public boolean readBoolean() throws Exception {
		return Restorer.readBoolean(is);
	}
	
	public long readLong() throws Exception {
		return Restorer.readlong(is);
	}
	
	public SimpleVector readVector() throws Exception {
		float[] ret = Restorer.readFloatArray(is);
		if (ret == null) {
			return null;
		} else {
			return new SimpleVector(ret);
		}
	}
	
	public Matrix readMatrix() throws Exception {
		float[] ret = Restorer.readFloatArray(is);
		if (ret == null) {
			return null;
		} else {
			// The float array is the matrix's dump and is applied with `setDump` to a new
			// `Matrix`.
			Matrix m = new Matrix();
			m.setDump(ret);
			return m;
		}
	}
	
	public String readString() throws Exception {
		return Restorer.readString(is);
	}
	
	public int readInt() throws Exception {
		return Restorer.readInt(is);
	}
	
	public int[] readIntArray() throws Exception {
		return Restorer.readIntArray(is);
	}
	
	public int[][] readIntIntArray() throws Exception {
		return Restorer.readIntIntArray(is);
	}
	
	public float readFloat() throws Exception {
		return Restorer.readFloat(is);
	}
	
	public float[] readFloatArray() throws Exception {
		return Restorer.readFloatArray(is);
	}
	
	public float[][] readFloatFloatArray() throws Exception {
		return Restorer.readFloatFloatArray(is);
	}
	
	/**
	 * Closes the wrapped stream, which during `Restorer.restore` is the GZIP stream when zipping
	 * is on.
	 */
	public void close() throws IOException {
		is.close();
	}
}
