/*
 * Handed to Persistable.persist, it forwards each value to Persistor's static encoders on one
 * output stream and converts engine types to arrays first. A GridPosition becomes an int array of
 * x and z, a SimpleVector the float array from toArray, and a Matrix a dump into a 16-float
 * buffer. A null GridPosition, SimpleVector or Matrix is written as a null array.
 */
package com.threed.jpct.games.rpg.persistence;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.astar.GridPosition;

import java.io.IOException;
import java.io.OutputStream;

public class PersistorStream {

	/**
	 * Passed to fillDump on every matrix write; each stream has one such buffer.
	 */
	private float[] matrixDump = new float[16];

	private OutputStream os = null;

	public PersistorStream(OutputStream os) {
		this.os = os;
	}
	
	public void write(GridPosition src) throws Exception{
		if (src == null){
			Persistor.write((int[])null,os);
		}
		else{
			Persistor.write(new int[]{src.getX(), src.getZ()}, os);
		}
	}
	
	public void write(boolean b) throws Exception{
		Persistor.write(b, os);
	}
	
	public void write(long src) throws Exception {
		Persistor.write(src, os);
	}

	
	public void write(SimpleVector src) throws Exception{
		if (src == null){
			Persistor.write((float[])null, os);
		}
		else{
			Persistor.write(src.toArray(),os);	
		}
		
	}

	public void write(Matrix src) throws Exception {	
		if (src == null) {
			Persistor.write((float[]) null, os);
		} else {
			Persistor.write(src.fillDump(matrixDump), os);
		}
	}

	public void write(String v) throws Exception {
		Persistor.write(v, os);
	}

	public void write(int i) throws Exception {
		Persistor.write(i, os);
	}

	public void write(int[] i) throws Exception {
		Persistor.write(i, os);
	}

	public void write(int[][] i) throws Exception {
		Persistor.write(i, os);
	}

	public void write(float f) throws Exception {
		Persistor.write(f, os);
	}

	public void write(float[] f) throws Exception {
		Persistor.write(f, os);
	}

	public void write(float[][] f) throws Exception {
		Persistor.write(f, os);
	}

	/**
	 * Flushes, then closes the wrapped stream. Persistor calls this once a save finishes or fails.
	 */
	public void close() throws IOException {
		os.flush();
		os.close();
	}

}
