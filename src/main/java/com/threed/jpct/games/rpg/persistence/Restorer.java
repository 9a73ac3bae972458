/*
 * Reads a saved game back from a binary stream, which is gunzipped first while the static `zipped`
 * flag is set. `restore` checks a header of a format version and a save time, stores both in the
 * context, and then lets the root object read the rest through a `RestorerStream`. `restoreNext`
 * rebuilds nested objects by class name. All primitive and array readers share one static 4-byte
 * buffer. Each value is stored as big-endian bytes, and each array starts with an int type tag and
 * an int length.
 */
package com.threed.jpct.games.rpg.persistence;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.util.Ticker;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class Restorer {

	private static boolean zipped = true;
	
	/**
	 * Scratch space for `readB` and `read`, large enough for one int; every read overwrites it.
	 */
	private static byte[] buffer = new byte[4];
	
	/**
	 * Synchronized, so only one restore runs at a time through this method. Any failure is logged
	 * and rethrown unchecked.
	 */
	public static synchronized void restore(Persistable persistable, InputStream uIs, PersistenceContext pContext) {
		try {
			
			long start = Ticker.getRawTime();
			RestorerStream is = null;
			InputStream srcIs = uIs;
			
			if (zipped) {
				srcIs   = new GZIPInputStream(uIs);
			}
			
			is = new RestorerStream(srcIs);
			
			Logger.log("Loading game...");
			
			int version = is.readInt();
			
			// Only versions up to 2 are accepted. A newer file is logged and skipped without an
			// exception, so the persistable and the context are left untouched.
			if (version > 2) {
				Logger.log("File version is too high: "+ version, 0);
				return;
			}
			
			Logger.log("Save file version is: "+ version);
			
			long saveTime = is.readLong();
			
			Logger.log("Game time is: "+ saveTime);
			
			// The version is stored in the context before the root restore runs, so objects can
			// branch on it while reading.
			pContext.setSaveTime(saveTime);
			pContext.setVersion(version);
			
			persistable.restore(is, pContext);
			
			Logger.log("Game loaded in "+ (Ticker.getRawTime() - start) +"ms!");
			
		} catch (Throwable t) {
			Logger.log(t, 0);
			throw new RuntimeException(t);
		}
	}
	
	/**
	 * Reads a class name and then that object's own data. A null name means nothing was stored and
	 * yields null.
	 */
	public static Persistable restoreNext(RestorerStream is, PersistenceContext context) {
		try {
			
			String name = is.readString();
			
			if (name != null) {
				// The class is loaded without running its static initializers; the assignability
				// check rejects names that are not `Persistable` before any instance is made.
				Class<?> clazz = Class.forName(name, false, Restorer.class.getClassLoader());
				if (!Persistable.class.isAssignableFrom(clazz)) {
					throw new Exception("Not a persistable class: " + name);
				}
				// A cached instance for the class is reused and restored in place; only when the
				// cache has none is a fresh instance created, which needs an accessible no-arg
				// constructor.
				Persistable persistable = Persistable.class.cast(PersistenceCache.getInstance(clazz.asSubclass(Persistable.class)));
				if (persistable == null) {
					persistable = (Persistable) clazz.newInstance();
				}
				persistable.restore(is, context);
				return persistable;
			} else {
				return null;
			}
			
		} catch (Throwable t) {
			Logger.log(t, 0);
			throw new RuntimeException("Unable to load game!", t);
		}
	}
	
	public static void skipName(InputStream is) throws Exception {
		readString(is);
	}
	
	/**
	 * Type tag 1. A length of -1 means null. Any other negative length gives a zero-filled array
	 * of that size with no element data, so -3 yields three zeros and reads nothing more.
	 */
	public static float[] readFloatArray(InputStream is) throws Exception {
		int type = readInt(is);
		if (type != 1) {
			throw new Exception("float[] array expected ("+ type +")!");
		}
		int len = readInt(is);
		if (len == -1) {
			return null; 
		}
		if (len < 0) {
			return new float[-len];
		}
		float[] ret = new float[len];
		for (int i = 0; i < len; i++) {
			ret[i] = readFloat(is);
		}
		return ret;
	}
	
	/**
	 * Same layout as `readFloatArray`, with type tag 0.
	 */
	public static  int[] readIntArray(InputStream is) throws Exception {
		int type = readInt(is);
		if (type != 0) {
			throw new Exception("int[] array expected ("+ type +")!");
		}
		int len = readInt(is);
		if (len == -1) {
			return null; 
		}
		if (len < 0) {
			return new int[-len];
		}
		int[] ret = new int[len];
		for (int i = 0; i < len; i++) {
			ret[i] = readInt(is);
		}
		return ret;		
	}
	
	/**
	 * Same layout as `readFloatArray`, with type tag 4; each element is one raw byte rather than
	 * four.
	 */
	public static byte[] readByteArray(InputStream is) throws Exception {
		int type = readInt(is);
		if (type != 4) {
			throw new Exception("byte[] array expected ("+ type +")!");
		}
		int len = readInt(is);
		if (len == -1) {
			return null; 
		}
		if (len < 0) {
			return new byte[-len];
		}
		byte[] ret = new byte[len];
		for (int i = 0; i < len; i++) {
			ret[i] = readByte(is);
		}
		return ret;				
	}
	
	public static int[][] readIntIntArray(InputStream is) throws Exception {
		return readIntIntArray(is, 999999);
	}
	
	/**
	 * Type tag 2. After the row count, each row is its own int length followed by that many ints.
	 * Only the first `maxSize` rows are read when the stored count is larger.
	 */
	public static int[][] readIntIntArray(InputStream is, int maxSize) throws Exception {
		int type = readInt(is);
		if (type != 2) {
			throw new Exception("int[][] array expected ("+ type +")!");
		}
		int len = readInt(is);
		if (len == -1) {
			return null; 
		}
		if (len >  maxSize) {
			len = maxSize;
		}
		int[][] ret = new int[len][];
		for (int i = 0; i < len; i++) {
			int l = readInt(is);
			int[] r = new int[l];
			for (int a = 0; a < l; a++) {
				r[a] = readInt(is);
			}
			ret[i] = r;
		}
		return ret;
	}
	
	public static float[][] readFloatFloatArray(InputStream is) throws Exception {
		return readFloatFloatArray(is, 999999);
	}
	
	/**
	 * Same layout as `readIntIntArray`, with type tag 3 and float elements.
	 */
	public static float[][] readFloatFloatArray(InputStream is, int maxSize) throws Exception {
		int type = readInt(is);
		if (type != 3) {
			throw new Exception("float[][] array expected ("+ type +")!");
		}
		int len = readInt(is);
		if (len == -1) {
			return null; 
		}
		if (len >  maxSize) {
			len = maxSize;
		}
		float[][] ret = new float[len][];
		for (int i = 0; i < len; i++) {
			int l = readInt(is);
			float[] r = new float[l];
			for (int a = 0; a < l; a++) {
				r[a] = readFloat(is);
			}
			ret[i] = r;
		}
		return ret;
	}
	
	public static boolean readBoolean(InputStream is) throws Exception {
		return read(is) != 0;
	}
	
	public static int readInt(InputStream is) throws Exception {
		return read(is);
	}
	
	public static byte readByte(InputStream is) throws Exception {
		return readB(is);
	}
	
	/**
	 * A long is stored as an int array; element 0 is the high word and element 1 the low word,
	 * which is OR-ed in as an unsigned value.
	 */
	public static long readlong(InputStream is) throws Exception {
		int[] ints = readIntArray(is);
		long ret = ((long) ints[0]) << 32;
		ret |= ints[1] & 0xffffffffL;
		return ret;
	}
	
	public static float readFloat(InputStream is) throws Exception {
		// The four bytes are the raw IEEE bits of the float, read as an int and reinterpreted.
		return Float.intBitsToFloat(read(is));
	}
	
	/**
	 * Strings are stored as UTF-8 in a tagged byte array. The marker `*null*` stands for null, and
	 * the token `#ctjgr#` expands to the game package, so `#ctjgr#quests.Quest` becomes
	 * `com.threed.jpct.games.rpg.quests.Quest`.
	 */
	public static String readString(InputStream is) throws Exception {
		byte[] tmp = readByteArray(is);
		String html = new String(tmp, "UTF-8");
		if(html.equals("*null*")) {
			return null;
		}
		return html.replace("#ctjgr#", "com.threed.jpct.games.rpg.");
	}
	
	private static byte readB(InputStream is) throws Exception {
		_read(is, buffer, 1);
		return buffer[0];
	}
	
	/**
	 * Bytes are combined big-endian: 00 00 01 02 gives 258.
	 */
	private static int read(InputStream is) throws Exception {
      _read(is, buffer, 4);
      return ((buffer[0]&0xff) << 24) 
              + ((buffer[1]&0xff) << 16) 
              + ((buffer[2]&0xff) << 8) 
              + (buffer[3]&0xff);
	}
	
	/**
	 * Loops because `InputStream.read` may return fewer bytes than asked for, which is common on a
	 * GZIP stream.
	 */
	private static void _read(InputStream is, byte[] dst, int len) throws Exception {

		int read = 0;
		while (read != len) {
			read += (is.read(dst, read, len-read));
		}
	}
}
