/*
 * Loads game content for Android from the app's assets and keeps save files in the app's private
 * storage. Asset reads go through a static AssetManager and Context that injectAssetManager sets,
 * so that call must come first. Binary assets are big-endian 4-byte values decoded by readInt:
 * readTransformations turns them into Location records, which recreateFromFile converts into
 * entities. Meshes come from serialized files that may be stored plain or inside a zip archive.
 * Each load adds to a weighted event count, textures and meshes are counted separately, and the
 * store methods throw on this platform.
 */
package com.threed.jpct.games.rpg;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;
import android.os.Environment;

import com.threed.jpct.Config;
import com.threed.jpct.DepthBuffer;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.astar.HeightMap;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonMapData;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContentManagerImpl implements ContentManager {

	/**
	 * Static so that one injectAssetManager call serves every instance; every asset read
	 * dereferences assMan, so it must be set before any load.
	 */
	private static Context context;
	private static TextureConfig defaultConf = new TextureConfig(false, false, true, false);
	private static AssetManager assMan;
	/**
	 * Scratch space for readInt, static and shared by every call and every instance; it holds one
	 * 4-byte value at a time.
	 */
	private static byte[] buffer = new byte[4];

	/**
	 * One 256x256 depth buffer that createRenderTarget attaches to every target it makes, so all
	 * render targets share it.
	 */
	private DepthBuffer depthBuffer = new DepthBuffer(256, 256);
	/**
	 * Weighted tally in which each kind of load adds a fixed cost, for example 1 for a text file,
	 * 8 for a texture and 15 for the height map.
	 */
	private int eventCount;
	private int textureCount = 0;
	private int meshCount = 0;

	public static void injectAssetManager(AssetManager assMan2, Context context) {
		// Engine-wide setting, changed as a side effect of injecting the assets.
		Config.maxAnimationSubSequences = 32;
		assMan = assMan2;
		ContentManagerImpl.context = context;
	}

	public static AssetManager getAssetManager() {
		return assMan;
	}

	public AssetFileDescriptor getFD(String id) throws Exception {
		return assMan.openFd(id);
	}

	@Override
	public <T extends Entity> void recreateFromFile(List<Location> trs, FastList<T> ents, Class<? extends T> clazz) {
		// Passing -1 leaves each entity's source unset.
		recreateFromFile(trs, ents, clazz, -1);
	}

	@Override
	public <T extends Entity> void recreateFromFile(List<Location> trs, FastList<T> ents, Class<? extends T> clazz,
			int source) {
		try {
			incEventCount(5);
			int size = trs.size();
			for (int i = 0; i < size; i++) {
				Location ld = trs.get(i);
				// Each slot is nulled once its Location has been copied, so the list keeps its
				// size but no longer holds the records.
				trs.set(i, null);

				// Needs a public no-argument constructor on clazz; any failure in the loop is
				// rethrown as a RuntimeException, and entities added before it stay in ents.
				Entity ent = clazz.newInstance();
				ent.setPosition(ld.getPosition());
				ent.setRotation(ld.getRotation());
				ent.setScale(ld.getScale());
				ent.setId(ld.getId());
				ent.setLocationTarget(ld.getLocationTarget());

				if (source != -1) {
					ent.setSource(source);
				}
				
				ents.add((T) ent);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Location> readTransformations(String viewName) {
		try {
			incEventCount(3);
			Logger.log("Viewname is: " + viewName);
			// Example: "Other_Wall" becomes "other_wall.trs.ser", and stripping the 6-character
			// prefix gives "wall.trs.ser" under shared/.
			String name = viewName.toLowerCase(Locale.GERMAN) + ".trs.ser";
			if (name.startsWith("other_")) {
				name = name.substring(6);
			}
			List<Location> data = new ArrayList<Location>();
			BufferedInputStream dis = new BufferedInputStream(assMan.open("shared/" + name));

			float mdump[] = new float[16];
			SimpleVector pos = new SimpleVector();

			int count = 0;
			// Each record is 22 big-endian 4-byte values (88 bytes): 3 position floats, 16 matrix
			// floats, a scale float, then the id and target ints. Reading stops when the stream
			// reports nothing left.
			while (dis.available() > 0) {
				for (int i = 0; i < 19; i++) {
					float val = Float.intBitsToFloat(readInt(dis));
					if (i == 0) {
						pos.x = val;
					}
					else if (i == 1) {
						pos.y = val;
					}
					else if (i == 2) {
						pos.z = val;
					}
					else {
						// Indices 3 to 18 fill the 16-entry matrix dump in order.
						mdump[i - 3] = val;
					}
				}
				Matrix m = new Matrix();
				m.setDump(mdump);

				float scale = Float.intBitsToFloat(readInt(dis));

				int id = readInt(dis);
				int target = readInt(dis);

				// pos is reused for every record, so a copy is stored here.
				Location ld = new Location(new SimpleVector(pos), m);
				ld.setScale(scale);
				ld.setId(id);
				ld.setLocationTarget(target);
				// For views whose original, not lowercased, name contains tree or bush, only
				// records at even positions are kept, because the counter advances on every
				// record. Example: 5 tree records keep records 0, 2 and 4.
				if (count++ % 2 == 0 || (!viewName.contains("tree") && !viewName.contains("bush"))) {
					data.add(ld);
				}
			}
			Logger.log("Loaded " + data.size() + " entities from " + name);
			dis.close();
			return data;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public HeightMap readHeightMap(Placer placer, Object3D flatCollider) throws Exception {
		incEventCount(15);
		// Reads exactly 500000 ints from shared/heightmap.ser, which takes 2,000,000 bytes of
		// big-endian values.
		return new HeightMap(readIntArray("heightmap.ser", 500000), flatCollider);
	}

	public float[] readFloatArray(String path, int size) throws Exception {
		// Reads exactly size big-endian floats from shared/path, the same encoding that
		// readIntArray uses for ints.
		BufferedInputStream dis = new BufferedInputStream(assMan.open("shared/" + path));
		float[] data = new float[size];
		for (int i = 0; i < size; i++) {
			data[i] = readFloat(dis);
		}
		dis.close();
		return data;
	}

	public int[] readIntArray(String path, int size) throws Exception {
		BufferedInputStream dis = new BufferedInputStream(assMan.open("shared/" + path));
		int[] data = new int[size];
		for (int i = 0; i < size; i++) {
			data[i] = readInt(dis);
		}
		dis.close();
		return data;
	}

	private int readInt(InputStream is) throws Exception {
		is.read(buffer);

		// Big-endian assembly: the bytes 0x00 0x00 0x01 0x02 give 258. Masking with 0xFF stops
		// negative bytes from being sign-extended into the upper bits.
		return (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF);
	}

	private float readFloat(InputStream is) throws Exception {
		return Float.intBitsToFloat(readInt(is));
	}

	@Override
	public ViewObject readViewObject(String name, float collisionRadius, float rotate) {
		return readViewObject(name, collisionRadius, rotate, true);
	}

	@Override
	public Texture readTexture(String id) {
		return readTexture(id, defaultConf);
	}

	@Override
	public Texture readTexture(String id, TextureConfig config) {
		try {
			incEventCount(8);
			textureCount++;

			// Loads from textures/ and passes the alpha flag to the constructor; the options below
			// are then applied to the loaded texture.
			Texture tex = new Texture(assMan.open("textures/" + id), config.isUseAlpha());
			if (config.isCompress()) {
				tex.compress();
			}
			if (config.isEtc()) {
				tex.setTextureCompression(true);
			}
			// Textures with alpha are always clamped, even when the clamp option is off.
			if (config.isUseAlpha() || config.isClamp()) {
				tex.setClamping(true);
			}
			if (config.is4bpp()) {
				tex.enable4bpp(true);
			}
			return tex;
		} catch (Throwable t) {
			// Any Throwable is logged, and the caller then receives null instead of an exception.
			Logger.log(t, 1);
		}
		return null;
	}

	@Override
	public String readShader(String id) {
		try {
			incEventCount(1);
			// Shaders are read as text from shader/, and an I/O failure yields null after logging.
			return Loader.loadTextFile(assMan.open("shader/" + id));
		} catch (IOException e) {
			Logger.log(e);
			return null;
		}
	}

	@Override
	public DungeonMapData readMap(String id) {
		try {
			incEventCount(2);
			return new DungeonMapData(assMan.open("shared/xml/dungeons/" + id));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public ViewObject readViewObject(String name, float collisionRadius, float rotate, boolean loadAnims) {
		return new ViewObject(readObject(name, collisionRadius, rotate, loadAnims));
	}

	@Override
	public Object3D[] readObjectArray(String id) {
		incEventCount(8);

		Object3D[] objs = null;
		java.util.zip.ZipInputStream zis = null;
		InputStream is = null;
		try {
			meshCount++;
			String arrayPath = "mesh/" + id + ".ser";
			// Check for compressed data
			String zipName = isZip(arrayPath);
			// A null from isZip means the plain .ser asset is opened directly.
			if (zipName == null) {
				is = assMan.open(arrayPath);
			}
			else {
				zis = new java.util.zip.ZipInputStream(assMan.open(zipName));
				// Only the first entry of the archive is read.
				zis.getNextEntry();
				is = zis;
			}

			objs = Loader.loadSerializedObjectArray(is);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			// Closing the zip stream also closes the asset stream it wraps.
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
				}
			}
		}
		return objs;
	}

	@Override
	public Object3D readObject(String id, float collisionRadius, float rotate, boolean load) {
		incEventCount(6);

		Object3D obj = null;
		java.util.zip.ZipInputStream zis = null;
		InputStream is = null;
		try {
			meshCount++;
			String meshPath = "mesh/" + id + ".ser";
			// Check for compressed data
			String zipName = isZip(meshPath);
			if (zipName == null) {
				is = assMan.open(meshPath);
			}
			else {
				zis = new java.util.zip.ZipInputStream(assMan.open(zipName));
				zis.getNextEntry();
				is = zis;
			}

			obj = Loader.loadSerializedObject(is);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}

	/**
	 * Probes names in order: if the plain path opens it returns null, otherwise it tries path.zip
	 * and then path.mp3 and returns the first that opens. If none opens, it logs the last failure
	 * and also returns null, so the caller opens the plain path, fails and throws a
	 * RuntimeException.
	 */
	private String isZip(String meshPath) {
		InputStream is = null;
		try {
			try {
				is = assMan.open(meshPath);
				return null;
			} catch (IOException e) {
			}
			try {
				is = assMan.open(meshPath + ".zip");
				return meshPath + ".zip";
			} catch (IOException e) {
			}
			try {
				is = assMan.open(meshPath + ".mp3");
				return meshPath + ".mp3";
			} catch (IOException e) {
				Logger.log(e, 0);
			}
			return null;
		} finally {
			// Closes whichever probe stream opened; at most one can succeed, because each success
			// returns at once.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public <T extends Entity> void storeTransformations(FastList<T> currentScene) {
		// Writing content is not supported here; every store method throws.
		throw new RuntimeException("Not implemented on Android!");
	}

	@Override
	public <T extends Entity> void storeTransformations(FastList<T> currentScene, int px) {
		throw new RuntimeException("Not implemented on Android!");
	}

	@Override
	public <T extends Entity> void storeTransformation(T wallEntity, String pad) {
		throw new RuntimeException("Not implemented on Android!");
	}

	@Override
	public void storeViewObject(String padPath, ViewObject viewObject, boolean share) {
		throw new RuntimeException("Not implemented on Android!");
	}

	@Override
	public void storeObject3D(String name, Object3D data, boolean load) {
		throw new RuntimeException("Not implemented on Android!");
	}

	@Override
	public int readSound(String id, Object toolbox) {
		// toolbox must be a SoundPool. The result is the pool's sound id, loaded from sounds/ with
		// priority 1.
		SoundPool pool = (SoundPool) toolbox;
		try {
			return pool.load(assMan.openFd("sounds/" + id), 1);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public InputStream getXmlStream(String res) {
		incEventCount(1);

		try {
			return new BufferedInputStream(assMan.open("shared/xml/" + res), 2048);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String readText(String res) {
		incEventCount(1);

		try {
			return Loader.loadTextFile(assMan.open("shared/books/" + res + ".txt"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public OutputStream getPersistenceStream(String id) {
		try {
			// Returns null when fewer than 256000 bytes are free. If the free-space query itself
			// fails, the error is logged and the save goes ahead.
			if (getFreeSpace() < 256000) {
				return null;
			}
		} catch (Exception e) {
			Logger.log(e, 1);
		}
		try {
			String[] names = getSaveFiles();
			// Deletes every listed save whose name starts with id, then creates a new file named
			// id, an underscore and the current milliseconds. Only names starting with savegame
			// are listed, so other ids delete nothing.
			for (String sn : names) {
				if (sn.startsWith(id)) {
					Logger.log("Deleting old file: " + sn);
					context.deleteFile(sn);
				}
			}
			return new BufferedOutputStream(context.openFileOutput(id + "_" + System.currentTimeMillis(),
					Context.MODE_PRIVATE), 65536);
		} catch (Exception e) {
			throw new RuntimeException("Unable to create save file!", e);
		}
	}

	@Override
	public InputStream getRestoreStream(String id) {
		try {
			String[] names = getSaveFiles();
			for (String sn : names) {
				// Names are sorted, so the first one with this prefix wins; returns null when none
				// matches.
				if (sn.startsWith(id)) {
					return new BufferedInputStream(context.openFileInput(sn), 4096);
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException("Unable to access save file!", e);
		}
	}

	@Override
	public InputStream getInputStream(String id) {
		try {
			return new BufferedInputStream(context.openFileInput(id), 4096);
		} catch (Exception e) {
			Logger.log(e, 1);
			return null;
		}
	}

	@Override
	public OutputStream getOutputStream(String id) {
		try {
			// Any existing file of this name is removed before a new one is opened; any failure is
			// logged and returns null.
			context.deleteFile(id);
			return new BufferedOutputStream(context.openFileOutput(id, Context.MODE_PRIVATE), 4096);
		} catch (Exception e) {
			Logger.log(e, 1);
			return null;
		}
	}

	@Override
	public String[] getSaveFiles() {
		String[] files = context.fileList();
		List<String> sfl = new ArrayList<String>();
		for (String f : files) {
			// Only names beginning with savegame count as save files, and they are sorted
			// lexicographically.
			if (f.startsWith("savegame")) {
				sfl.add(f);
			}
		}
		Collections.sort(sfl);
		return sfl.toArray(new String[sfl.size()]);
	}

	@Override
	public Texture createRenderTarget(int size) {
		incEventCount(2);

		Texture t = new Texture(size, size, 255);
		t.setDepthBuffer(depthBuffer);
		t.setMipmap(false);

		return t;
	}

	@Override
	public Texture createRenderTarget() {
		return createRenderTarget(256);
	}

	@Override
	public Texture getTexture(int i) {
		incEventCount(2);

		// A blank square texture of side i that is counted like a loaded texture.
		Texture t = new Texture(i, i, 255);
		t.setMipmap(false);
		t.setClamping(true);
		textureCount++;

		return t;
	}

	@Override
	public Texture getTexture(int r, int g, int b) {
		incEventCount(1);

		// A 4x4 texture filled with one colour.
		Texture t = new Texture(4, 4, new RGBColor(r, g, b));
		t.setMipmap(false);
		t.setClamping(true);
		textureCount++;

		return t;
	}

	@Override
	public void compress(Texture tex) {
		tex.compress();
	}

	@Override
	public RGBColor getColor(RGBColor col, int m) {
		// Overwrites col in place with grey level m on all three channels and full alpha, then
		// returns the same object.
		col.setTo(m, m, m, 255);
		return col;
	}

	@Override
	public int getTextureCount() {
		return textureCount;
	}

	@Override
	public int getMeshCount() {
		return meshCount;
	}

	@Override
	public int getCurrentEventCount() {
		return eventCount;
	}

	@Override
	public void incEventCount(int count) {
		eventCount += count;
	}

	@Override
	public String encode(byte[] b) {
		return android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT);
	}

	@Override
	public File getReplacementSave() {
		File d = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		Logger.log("Download: " + d.toString(), 1);
		for (File f : d.listFiles()) {
			Logger.log("File: " + f.toString(), 1);
		}
		// The loop above only logs the directory contents; this filter does the actual lookup by
		// the fixed file name.
		File[] res = d.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.equals("naroth_rep.save");
			}
		});
		// Returns the file only when exactly one match is found; listFiles gives null if the
		// directory cannot be read.
		if (res != null && res.length == 1) {
			return res[0];
		}
		else {
			return null;
		}
	}

	private long getFreeSpace() {
		// Free bytes in the app's private files directory.
		return context.getFilesDir().getFreeSpace();
	}

}
