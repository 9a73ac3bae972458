package com.threed.jpct.games.rpg;

import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.astar.HeightMap;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Location;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonMapData;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Platform access for the game: textures, meshes, sounds, text, maps and save streams. Each
 * platform supplies its own implementation.
 */
public interface ContentManager {
	
	/**
	 * Compresses a texture.
	 * @param source the texture to compress. 
	 */
	public abstract void compress(Texture source);
	
	/**
	 * Creates a render target that is suitable for the current platform.
	 */
	public abstract Texture createRenderTarget();
	
	/**
	 * Creates a render target with a given texture size. 
	 */
	public abstract Texture createRenderTarget(int textureSize);
	
	/**
	 * Encodes the given bytes into a string.
	 * @param source
	 */
	public abstract String encode(byte[] source);
	
	/**
	 * Returns a color derived from the given one.
	 * @param color
	 * @param shiftable
	 */
	public abstract RGBColor getColor(RGBColor color, int shiftable);
	
	/**
	 * Returns the number of events that have occurred in total.
	 */
	public abstract int getCurrentEventCount();
	
	/**
	 * Opens an input stream to the given file.
	 * @param filename
	 */
	public abstract InputStream getInputStream(String filename);
	
	/**
	 * Returns the number of meshes available.
	 */
	public abstract int getMeshCount();
	
	/**
	 * Returns an output stream to a file on a persistent location.
	 * @param filename
	 */
	public abstract OutputStream getOutputStream(String filename);
	
	/**
	 * Returns an input stream to a stored game state.
	 * @param filename
	 */
	public abstract InputStream getRestoreStream(String filename);
	
	/**
	 * Returns an output stream to store a game state in.
	 * @param filename
	 */
	public abstract OutputStream getPersistenceStream(String filename);
	
	/**
	 * Returns the existing save files.
	 */
	public abstract String[] getSaveFiles();
	
	/**
	 * Returns a replacement file handle to save game state into.
	 */
	public abstract File getReplacementSave();
	
	/**
	 * Returns a texture from the specified texture category.
	 * @param category
	 */
	public abstract Texture getTexture(int category);
	
	/**
	 * Returns a texture from the specified category within the given
	 * dimensions.
	 * @param category	The category of the desired textures.
	 * @param minDimension	The min edges dimension of the desired texture.
	 * @param maxDimension	The max edges dimension of the desired texture.
	 */
	public abstract Texture getTexture(int category, int minDimension, int maxDimension);
	
	/**
	* Returns the number of available textures.
	*/
	public abstract int getTextureCount();
	
	/**
	 * Returns a stream to an XML file.
	 * @param name
	 */
	public abstract InputStream getXmlStream(String name);
	
	/**
	 * Increments the count of the given event.
	 * 
	 * @param event
	 */
	public abstract void incEventCount(int event);
	
	/**
	 * Creates a height map for the given object.
	 * @param place
	 * @param source
	 * @throws java.lang.Exception
	 */
	public abstract HeightMap readHeightMap(Placer place, Object3D source) throws Exception;
	
	/**
	 * Reads the data of a given map.
	 * @param fName
	 */
	public abstract DungeonMapData readMap(String fName);
	
	/**
	 * Reads a 3D object from the given file.
	 * 
	 * @param fName
	 * @param scale
	 * @param scaleSpec
	 * @param collisionDetection
	 */
	public abstract Object3D readObject(String fName, float scale, float scaleSpec, boolean collisionDetection);
	
	/**
	 * Reads mesh objects from a file.
	 * @param fName
	 */
	public abstract Object3D[] readObjectArray(String fName);
	
	/**
	 * Returns a shader read from the given file.
	 * @param fName
	 */
	public abstract String readShader(String fName);
	
	/**
	 * Reads a sound from the given file.
	 * @param fName
	 * @param obj
	 * @return				An id to the sound.
	 */
	public abstract int readSound(String fName, Object obj);
	
	/**
	 * Returns the text found in the given file.
	 * @param fName
	 */
	public abstract String readText(String fName);
	
	/**
	 * Reads a texture.
	 * @param fName
	 */
	public abstract Texture readTexture(String fName);
	
	/**
	 * Reads a texture using the supplied configuration object.
	 * @param fName
	 * @param configObject
	 */
	public abstract Texture readTexture(String fName, TextureConfig configObject);
	
	/**
	 * Returns a list of transformations read from the given file. The list consists of {@link Location}'s.
	 * @param fName
	 */
	public abstract List<Location> readTransformations(String fName);
	
	/**
	 * @param blName Blueprint name (file base name)
	 * @param scale 
	 * @param scaleSpec
	 * @return a ViewObject according to given type and data.
	 */
	public abstract ViewObject readViewObject(String blName, float scale, float scaleSpec);
	
	/**
	 * @param blName Blueprint name (file base name)
	 * @param scale
	 * @param scaleSpec
	 * @param singleFrame
	 * @return a ViewObject according to given type and data.
	 */
	public abstract ViewObject readViewObject(String blName, float scale, float scaleSpec, boolean singleFrame);
	
	/**
	 * Recreates all entities from the list back into the context of the game.
	 */
	public abstract <T extends Entity> void recreateFromFile(List<Location> list, FastList<T> targetList, Class<? extends T> type);	
	
	/**
	 * Same as the variant without a source, except that the recreated entities are tagged with the
	 * given source level, which ComplexViewFactory uses to sort, filter and flush them.
	 */
	public abstract <T extends Entity> void recreateFromFile(List<Location> list, FastList<T> targetList, Class<? extends T> type, int source);
	
	/**
	 * Stores a 3D object under the given name.
	 * @param fName
	 * @param obj
	 * @param singleFrame
	 */
	public abstract void storeObject3D(String fName, Object3D obj, boolean singleFrame);
	
	/**
	 * Stores the transformations of a given list of entities.
	 * 
	 * @param list
	 * @param source
	 */
	public abstract <T extends Entity> void storeTransformations(FastList<T> list, int source);
	
	/**
	 * Stores the transformations of the whole list, without restricting them to one source level.
	 */
	public abstract <T extends Entity> void storeTransformations(FastList<T> list);
	
	/**
	 * Stores the transformations of an entity.
	 * 
	 * @param entity
	 * @param name
	 */
	public abstract <T extends Entity>void storeTransformation(T entity, String name);
	
	/**
	 * Counterpart to readViewObject: stores the view object under the blueprint name so it can be
	 * read back under the same name later.
	 */
	public abstract void storeViewObject(String blName, ViewObject tv, boolean singleFrame);
	
}
