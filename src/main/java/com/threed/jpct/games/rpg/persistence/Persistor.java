/*
 * Serializes a Persistable object tree to a stream in a big-endian binary format. The public
 * persist optionally wraps the stream in gzip and writes the format version and current game time.
 * It then writes each object as its class name, its own fields and, recursively, its children; a
 * null object becomes a null-marker string. The write overloads encode values as 4-byte ints, put
 * a type tag and length before each array, and write strings as UTF-8 byte arrays. The scratch
 * buffer and the string cache are static and shared across all calls.
 */
package com.threed.jpct.games.rpg.persistence;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.util.Ticker;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class Persistor {

	/**
	 * When true, strings have the game package prefix replaced by a short marker.
	 */
	private static boolean compress = true;
	
	
	/**
	 * When true, output is wrapped in a GZIPOutputStream.
	 */
	private static boolean zipped = true;
	
	
	/**
	 * Four-byte scratch buffer reused by every int and byte write.
	 */
	private static byte[] byteBuffer = new byte[4];
	
	/**
	 * Encoded bytes of strings that start with "com.threed", keyed by the unshortened string. It
	 * is cleared before and after each save.
	 */
	private static Map<String, byte[]> byteCache = new HashMap<String, byte[]>(); 
		
	
	public static synchronized void persist(Persistable pers, OutputStream os) {
		try {
			long start = Ticker.getRawTime();
			PersistorStream ps = null;
			try {
				if (zipped) {
					os = new GZIPOutputStream(os);
				}				
				byteCache.clear();
				ps = new PersistorStream(os);
				Logger.log("Saving game, format version is " + PersistenceConstants.VERSION);
				// Header: format version, then game time as a long, then the object tree.
				ps.write(PersistenceConstants.VERSION);
				long now = Ticker.getTime();
				Logger.log("Game time is: "+now);
				ps.write(now);
				persist(pers, ps);
				byteCache.clear();
				Logger.log("Game saved in " + (Ticker.getRawTime() - start) + "ms!");
			} catch (RuntimeException e) {
				throw e;
			} finally {
				if (ps != null) {
					try {
						// Closing the PersistorStream flushes and closes the wrapped stream, which
						// also finishes a GZIPOutputStream.
						ps.close();
					} catch (IOException e) {
						// Failures on close are ignored.
					}
				}
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable t) {
			// Checked exceptions are wrapped in a RuntimeException, and runtime exceptions are
			// rethrown unchanged.
			throw new RuntimeException(t);
		}
	}
	
	
	/**
	 * Lets Persistable.persist implementations write a nested object inline with the same record
	 * layout, without a header and without taking the class lock.
	 */
	public static void persistNext(Persistable pers, PersistorStream os){
		persist(pers, os);
	}
	
	
	/**
	 * Record layout: class name, the object's own fields, then each child in order. A null child
	 * list writes nothing more.
	 */
	private static void persist(Persistable pers, PersistorStream os) {
		try {
			if (pers != null) {
								
				os.write(pers.getClass().getName());
				pers.persist(os);

				List<Persistable> ps =  pers.getPersistableChildren();
				if (ps != null) {
					for (Persistable p : ps) {
						persist(p, os);
					}
				}
			} else {
				// A null object is written as the "*null*" marker through write(String).
				os.write((String) null);
			}
		} catch (Throwable t) {
			Logger.log(t, 0);
			throw new RuntimeException("Unable to save game!", t);
		}
	}

	/**
	 * Split into high and low 32-bit halves and written as an INTS array. For example, 5000 gives
	 * tag 0, length 2, then 0 and 5000, while 0 gives tag 0 and -2 through the all-zero rule.
	 */
	public static void write(long src, OutputStream os) throws Exception{
		int b1 = (int)(src >> 32);
		int b2 = (int)src;
		write(new int[]{b1, b2},os);
	}
	
	
	
	/**
	 * Layout: FLOATS tag, then -1 for null. An array of n all-zero values is written as -n with no
	 * data; otherwise n is followed by the values. An empty array writes 0.
	 */
	public static void write(float[] src, OutputStream os) throws Exception {
		write(PersistenceConstants.FLOATS, os);
		if (src == null) {
			write(-1, os);
			return;
		} 
		
		boolean allZero = true;
		for (int x = 0; x < src.length; x++) {
			if (src[x] != 0) {
				allZero = false;
				break;
			}
		}
		// A single zero element would encode as -1, the null marker, so it is written out in full
		// instead.
		if (allZero && src.length == 1) {
			allZero = false;
		}
		
		if (allZero){
			write(-src.length, os);
		} 
		else{
			write(src.length, os);
			for (int i = 0; i < src.length; i++){
				write(src[i], os);
			}
		}
		
	}

	/**
	 * Same layout as the float array, but with the INTS tag and 4-byte int values.
	 */
	public static void write(int[] src, OutputStream os) throws Exception {
	
		
		write(PersistenceConstants.INTS, os);
		if (src == null) {
			write(-1, os);
			return;
		} 

		
		boolean allZero = true;
		for (int x = 0; x < src.length; x++) {
			if (src[x] != 0) {
				allZero = false;
				break;
			}
		}		
		if (allZero && src.length == 1) {
			allZero = false;
		}
		
		if (allZero){
			write(-src.length, os);
		} 
		else{
			write(src.length, os);
			for (int i = 0; i < src.length; i++){
				write(src[i], os);
			}
		}
		
	}

	
	/**
	 * Same layout with the BYTES tag, except that each value takes one byte instead of four.
	 */
	public static void write(byte[] src, OutputStream os) throws Exception {
		
		write(PersistenceConstants.BYTES, os);
		if (src == null) {
			write(-1, os);
			return;
		} 

		
		boolean allZero = true;
		for (int x = 0; x < src.length; x++) {
			if (src[x] != 0) {
				allZero = false;
				break;
			}
		}		
		if (allZero && src.length == 1) {
			allZero = false;
		}
		
		if (allZero){
			write(-src.length, os);
		} 
		else{
			write(src.length, os);
			for (int i = 0; i < src.length; i++){
				write(src[i], os);
			}
		}
		
	}
	
		public static void write(int[][] src, OutputStream os) throws Exception {
		write(src, (src != null) ? src.length : 0, os);
	}

	/**
	 * Layout: INT_INTS tag, -1 for null, the outer count, then each row as its length followed by
	 * its values. There is no all-zero shortcut, and rows must be non-null.
	 */
	private static void write(int[][] src, int size, OutputStream os) throws Exception {		
		
		write(PersistenceConstants.INT_INTS, os);
		if (src == null) {
			write(-1, os);
			return;
		}
		
		write(size, os);
		for (int x = 0; x < size; x++) {
			write(src[x].length, os);
			for (int y = 0; y < src[x].length; y++) {
				write(src[x][y], os);
			}
		}
		
	}

	public static void write(float[][] src, OutputStream os) throws Exception {
		write(src, (src != null) ? src.length : 0, os);
	}

	/**
	 * Same row layout as the int version, with the FLOAT_FLOATS tag.
	 */
	private static void write(float[][] src, int size, OutputStream os) throws Exception {		
		
		write(PersistenceConstants.FLOAT_FLOATS, os);
		if (src == null) {
			write(-1, os);
			return;
		}		
		
		write(size, os);
		for (int x = 0; x < size; x++) {
			write(src[x].length, os);
			for (int y = 0; y < src[x].length; y++) {
				write(src[x][y], os);
			}
		}
		
	}
	
	/**
	 * A boolean takes a full 4-byte int, 1 or 0.
	 */
	public static void write(boolean b, OutputStream os) throws Exception {
		if (b) {
			_writeInt(1, os);
		} else {
			_writeInt(0, os);
		}
	}

	/**
	 * Null becomes "*null*". When compress is set, every occurrence of
	 * "com.threed.jpct.games.rpg." is replaced, so "com.threed.jpct.games.rpg.Player" is written
	 * as "#ctjgr#Player". The UTF-8 bytes are then written as a BYTES array.
	 */
	public static void write(String s, OutputStream os) throws Exception {	
		if (s == null){
			s = "*null*";
		}

		boolean isComToGr = s.startsWith("com.threed");
		byte[] cache = null;
		if (isComToGr){
			cache = byteCache.get(s);
		}
		
		if (cache == null){
			String s2 = s;
			if (compress) {				
				s2 = s.replace("com.threed.jpct.games.rpg.", "#ctjgr#");
			}		
			cache = s2.getBytes("UTF-8");
			// Only strings starting with "com.threed" are cached; all others are encoded again on
			// every call.
			if (isComToGr){
				byteCache.put(s, cache);
			}
		}
		
		write(cache, os);
	}

	public static void write(int i, OutputStream os) throws Exception {
		_writeInt(i, os);
	}

	public static void write(byte b, OutputStream os) throws Exception {
		byteBuffer[0] = b;
		os.write(byteBuffer, 0, 1);
	}
	
	/**
	 * Stored as its IEEE 754 bit pattern; 1.0f becomes 0x3F800000.
	 */
	public static void write(float f, OutputStream os) throws Exception {
		_writeInt(Float.floatToIntBits(f), os);
	}

	/**
	 * Most significant byte first; 258 is written as 00 00 01 02.
	 */
	public static void _writeInt(int v, OutputStream os) throws Exception {
		byteBuffer[0] = (byte) ((v >> 24) & 0xff);
		byteBuffer[1] = (byte) ((v >> 16) & 0xff);
		byteBuffer[2] = (byte) ((v >> 8) & 0xff);
		byteBuffer[3] = (byte) (v & 0xff);
		os.write(byteBuffer);
	}

}
