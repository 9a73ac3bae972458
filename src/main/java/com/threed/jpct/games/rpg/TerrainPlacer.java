package com.threed.jpct.games.rpg;

import com.threed.jpct.CollisionEvent;
import com.threed.jpct.CollisionListener;
import com.threed.jpct.GenericVertexController;
import com.threed.jpct.ITextureEffect;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.DataContainer;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Point;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Class to place objects on an object in such a way, that they won't float in
 * the air and to modify the terrain when an object has been placed.
 */
public class TerrainPlacer implements CollisionListener, Placer {

	private static final long serialVersionUID = 1L;

	private static final int COVERAGE_SIZE = 1024;
	
	private Texture map = null;
	private Object3D terrain = null;
	private Random rnd = new Random(9);
	private Grabber grabber = null;
	private int[] coverage = new int[COVERAGE_SIZE*COVERAGE_SIZE];
	private Flatter flatter = null;
	private float mapHeight = 0;
	private float mapWidth = 0;
	private int[] storedPixels = null;
	private SimpleVector tmp = new SimpleVector();
	private SimpleVector lastNormal = new SimpleVector();
	private float minX;
	private float maxX;
	private float minZ;
	private float maxZ;
	private float rangeX;
	private float rangeZ;
	
	/**
	 * Constructor for a TerrainPlacer. A terrain and a bitmap are required. The
	 * bitmap is to store information about the free space and shadows.
	 * 
	 * @param terrain The terrain to place objects on
	 * @param mask The mask to store information about the free/used space
	 */
	public TerrainPlacer(Object3D terrain, Texture mask) {
		this.map = mask;
		this.terrain = terrain;
		
		// jPCT's mesh bounding box is ordered minX, maxX, minY, maxY, minZ, maxZ, so indices 0, 1,
		// 4 and 5 are the x and z extents.
		float[] box = terrain.getMesh().getBoundingBox();
		minX = box[0];
		maxX = box[1];
		minZ = box[4];
		maxZ = box[5];
		rangeX = maxX-minX;
		rangeZ = maxZ-minZ;
		
		grabber = new Grabber();
		// Applying the Grabber once makes the texture hand over its pixel arrays, so storedPixels
		// is available right after construction.
		mask.setEffect(grabber);
		mask.applyEffect();
		storedPixels = grabber.getPixels();
		mapWidth = mask.getWidth();
		mapHeight = mask.getHeight();
	}
	
	/**
	 * Place an object on the terrain. If no location is given, a random one 
	 * that is not too close to the edges of the terrain will be used. The used
	 * bounding box must be an axis aligned one around the object 
	 * in its initial position.
	 * 
	 * @param min The lower end of the allowed y range 
	 * @param max The upper end of the allowed y range
	 * @param box The bounding box (in local coordinates) of the object
	 * @param fix The location to use or null for a random one
	 * @param maskLimit The color threshold to check the mask against or -1 to skip the check
	 * @param maskValue The bitmask to write into the mask or -1 for none
	 * @param digAbove Flatten the terrain below the object?
	 * @return The position on the terrain
	 */
	public SimpleVector place(int min, int max, BoundingBox box, Point fix,
			Matrix fixRot, int maskLimit, int maskValue, boolean digAbove) {
		return place(min, max, box, fix, fixRot,maskLimit, maskValue, 1000000, digAbove, false);
	}
	
	
	/**
	 * Place an object on the terrain. If no location is given, a random one 
	 * that is not too close to the edges of the terrain will be used. The used
	 * bounding box must be an axis aligned one around the object 
	 * in its initial position.
	 * 
	 * @param min The lower end of the allowed y range
	 * @param max The upper end of the allowed y range
	 * @param box The bounding box (in local coordinates) of the object 
	 * @param fix The location to use or null for a random one
	 * @param maskLimit The color threshold to check the mask against or -1 to skip the check
	 * @param maskValue The bitmask to write into the mask or -1 for none
	 * @param digAbove Flatten the terrain below the object?
	 * @param digAll Accept the location even if the mask or the coverage rejects it?
	 * @return The position on the terrain
	 */
	public SimpleVector place(int min, int max,  BoundingBox box, Point fix,
			Matrix fixRot, int maskLimit, int maskValue, boolean digAbove, boolean digAll) {
		return place(min, max, box , fix, fixRot, maskLimit, maskValue, 1000000, digAbove, digAll);		
	}
	
	/**
	 * Place an object on the terrain. If no location is given, a random one 
	 * that is not too close to the edges of the terrain will be used. The used
	 * bounding box must be an axis aligned one around the object 
	 * in its initial position.
	 * 
	 * @param min The lower end of the allowed y range  
	 * @param max The upper end of the allowed y range
	 * @param box The bounding box (in local coordinates) of the object
	 * @param fix The location to use or null for a random one
	 * @param maskLimit The color threshold to check the mask against or -1 to skip the check
	 * @param maskValue The bitmask to write into the mask or -1 for none
	 * @param y A fixed y value or 1000000 to use the terrain's height
	 * @param digAbove Flatten the terrain below the object?
	 * @param digAll Accept the location even if the mask or the coverage rejects it?
	 * @return The position on the terrain
	 */
	public SimpleVector place(int min, int max, BoundingBox box, Point fix,
			Matrix fixRot, int maskLimit, int maskValue, float y, boolean digAbove, boolean digAll) {
		return place(min, max, box, fix, fixRot, maskLimit, maskValue, y, digAbove, false, digAll);
	}
	
	/**
	 * Place an object on the terrain. If no location is given, a random one 
	 * that is not too close to the edges of the terrain will be used. The used
	 * bounding box must be an axis aligned one around the object 
	 * in its initial position.
	 * 
	 * @param min The lower end of the allowed y range  
	 * @param max The upper end of the allowed y range
	 * @param box The bounding box (in local coordinates) of the object 
	 * @param fix The location to use or null for a random one
	 * @param maskLimit The color threshold to check the mask against or -1 to skip the check
	 * @param maskValue The bitmask to write into the mask or -1 for none
	 * @param y A fixed y value or 1000000 to use the terrain's height
	 * @param digAbove Flatten the terrain below the object?
	 * @param digBelow Dig a hole into the terrain at the location?
	 * @param digAll Accept the location even if the mask or the coverage rejects it?
	 * @return The position on the terrain
	 */
	public SimpleVector place(int min, int max, BoundingBox box, Point fix,
			Matrix fixRot, int maskLimit, int maskValue, float y, boolean digAbove, boolean digBelow, boolean digAll){
		DataContainer result = place(min, max, box, fix, fixRot, maskLimit, maskValue, y, digAbove, digBelow, digAll, false);
		return result == null ? null : result.trans;
	}
	
	/**
	 * Place an object on the terrain. If no location is given, a random one 
	 * that is not too close to the edges of the terrain will be used. The used
	 * bounding box must be an axis aligned one around the object 
	 * in its initial position.
	 * 
	 * @param min The lower end of the allowed y range
	 * @param max The upper end of the allowed y range
	 * @param box The bounding box (in local coordinates) of the object 
	 * @param fix The location to use or null for a random one
	 * @param maskLimit The color threshold to check the mask against or -1 to skip the check
	 * @param maskValue The bitmask to write into the mask or -1 for none
	 * @param y A fixed y value or 1000000 to use the terrain's height
	 * @param digAbove Flatten the terrain below the object?
	 * @param digBelow Dig a hole into the terrain at the location?
	 * @param digAll Accept the location even if the mask or the coverage rejects it?
	 * @param alignToNormal Align the object with the terrain's normal?
	 * @return The position and rotation, or null if the location is too low
	 */
	public DataContainer place(int min, int max, BoundingBox box, Point fix,
			Matrix fixRot, int maskLimit, int maskValue, float y, boolean digAbove, boolean digBelow, 
			boolean digAll, boolean alignToNormal) {

		if (min >= max) {
			throw new RuntimeException("Invalid min/max settings!");
		}
		
		if (alignToNormal) terrain.addCollisionListener(this);
		
		float rx = 0;
		float rz = 0;
		// k lies one below min, so setting place.y to k marks a candidate as rejected and keeps
		// the loop searching.
		float k = min-1;
		SimpleVector place = new SimpleVector(0, k, 0);
		int cnt = 0;

		// A fixed location gets exactly one pass; only random locations are retried until y falls
		// inside min..max.
		do {
			if (fix == null) {
				synchronized (terrain) {
					// A 4% margin on each side keeps random spots away from the terrain edges;
					// with x from 0 to 1000 the samples fall between 40 and 960.
					float padX = (maxX-minX)*0.04f;
					float padZ = (maxZ-minZ)*0.04f;
					float bx = minX+padX;
					float bz = minZ+padZ;
					float b2x = maxX-padX;
					float b2z = maxZ-padZ;
					float rngX = b2x-bx;
					rx = bx + rnd.nextFloat()*rngX;
					float rngZ = b2z-bz;
					rz = bz + rnd.nextFloat()*rngZ;
				}
			} else {
				rx = fix.getX();
				rz = fix.getZ();
			}

			// The ray starts at y=-5000 and points along +y for up to 7000 units; 1e12f means it
			// hit nothing, and place keeps its previous value.
			float dst = terrain.calcMinDistance(new SimpleVector(rx,
					-5000f, rz), new SimpleVector(0, 1, 0), 7000f);
			if (dst != 1e12f) {
				// The hit height is dst-5000, and the extra 6 lifts the object slightly above the
				// surface.
				place.set(rx, dst-5000f+6, rz);
				if (y!=1000000) {
					place.y = y;
				}
			}
			cnt++;
			// More than 500 attempts throws instead of spinning forever when no spot satisfies the
			// range, mask and coverage.
			if (cnt > 500) {
				throw new RuntimeException("Infinite loop!");
			}
			// With digAll the spot is kept even if the mask or the coverage rejects it.
			if (!checkMapMask(min, max, maskLimit, place, rx, rz, maskValue)||isCovered(place)) {
				if (!digAll) {
					place.y = k; // ignore it
				}
			} 
		} while ((place.y < min || place.y > max) && fix == null);
		
		BoundingBox aligned = box.squareXZ().translate(place);
		
		// Coverage is marked even when the placement later fails because y is too low.
		updateCoverage(aligned);
		
		if (digAbove && place.y >= min) {
			flatten(aligned, place, fixRot);
		}

		if (digBelow) {
			dig(aligned, place);
		}
		
		// The listener has to be removed on this early return as well, otherwise it would stay
		// attached to the terrain.
		if (place.y < min) {
			if (alignToNormal) terrain.removeCollisionListener(this);
			Logger.log("y-value too low!");
			return null;
		}
		
		DataContainer result = new DataContainer();
		result.trans = place;
		
		if (alignToNormal) {
			terrain.removeCollisionListener(this);
			// lastNormal comes from the collision callback fired by calcMinDistance while the
			// listener was registered.
			result.rot = lastNormal.getRotationMatrix();
			result.rot.rotateAxis(result.rot.getXAxis(), (float)Math.PI/2f);
			// The position is pushed 5 units along the surface normal.
			lastNormal.scalarMul(5);
			result.trans.add(lastNormal);
			return result;
		}
		
		result.rot = new Matrix();
		return result;
	}
	
	/**
	 * Returns a heightmap (1D array containing the height values) for a terrain of given size
	 * 
	 * @param size The width and height of the requested map
	 * @return The terrain's heightmap
	 */
	public float[] createHeightMap(final int size) {
		
		float[] heightMap = new float[size*size];
		
		float sizef = (float)size;
		// Each cell is sampled at its center, so for size 4 over x from 0 to 100 the samples are
		// at 12.5, 37.5, 62.5 and 87.5.
		float rangeX = (maxX-minX)/sizef;
		float rangeZ = (maxZ-minZ)/sizef;
		
		float lastDST = 0f;
		
		for (int x = 0; x < size; x++) {	
			
			float xx = minX+x*rangeX+rangeX/2f;
						
			Logger.log("x@ " + x);

			for (int z = 0; z < size; z++) {
				
				float zz = minZ+z*rangeZ+rangeZ/2f;
				
				float dst = terrain.calcMinDistance(new SimpleVector(xx,
						-10000f, zz), new SimpleVector(0, 1, 0), 35000f);
				
				// A missed ray reuses the previous height, so holes copy their neighbor's value
				// instead of getting 1e12.
				if (dst == 1e12f) {
					Logger.log("Hole found at: "+xx+"/"+zz);
				} else {
					lastDST = dst-10000f;
				}
				
				// The map is stored row by row along z: index = z*size + x.
				int index = z*size+x;
						
				heightMap[index] = lastDST;
				
				if (heightMap[index] > 1) {
					Logger.log("No coordinates below 0 allowed: "+heightMap[index], 0);
				}
				
				if (heightMap[index] < -32768) {
					Logger.log("No coordinates above 32767 allowed: "+heightMap[index], 0);
				}

				Math.min(0f, heightMap[index]);
			}		
		}
		
		return heightMap;
	}
	
	/**
	 * Check the terrainmap to see if a location is 
	 * free or used.
	 * 
	 * @param value The color threshold to check the mask against
	 * @param fX The x value to check
	 * @param fZ The z value to check
	 * @return True, if the space is free
	 */
	public boolean isFree(int value, float fX, float fZ) {
		float dst = (fX - minX) / rangeX * mapWidth;
		float dst2 = (fZ - minZ) / rangeZ;
		// The row stride is mapHeight rather than mapWidth, so this indexing matches the pixel
		// layout only for square masks.
		int index = (int) (dst + ((int) (mapHeight * dst2)) * mapHeight);
		if (index < 0) {
			index = 0;
		} else if (index >= storedPixels.length) {
			index = storedPixels.length - 1;
		}
		int pix = storedPixels[index];
		int r = (pix >> 16) & 0xff;
		int g = (pix >> 8) & 0xff;
		int b = pix & 0xff;
		// Blue is compared against a quarter of the threshold, so a limit of 100 rejects blue
		// above 25.
		int ul = value>>2;
		if (r > value || g > value || b > ul) {
			return false;
		} else {
			return true;
		}
	}
	
	private boolean isCovered(SimpleVector place) {
		Point cp = getCoveredPixel(place.x, place.z);
		int cx = (int)cp.getX();
		int cz = (int)cp.getZ();
		// The location must lie inside the terrain bounds; a point at maxX or beyond indexes past
		// the row or the array.
		return coverage[cx+(cz)*COVERAGE_SIZE]!=0;
	}
	
	private void updateCoverage(BoundingBox box) {
		Point low = getCoveredPixel(box.getMinX(), box.getMinZ());
		Point high = getCoveredPixel(box.getMaxX(), box.getMaxZ());
		
		int lowX = (int)low.getX();
		int highX = (int)high.getX();
		int lowZ = (int)low.getZ();
		int highZ = (int)high.getZ();
		// The upper bounds are exclusive, so a box narrower than one cell marks nothing.
		for (int z=lowZ; z<highZ; z++) {
			for (int x=lowX; x<highX; x++) {
				int anum = x+(z)*COVERAGE_SIZE;
				// Indices outside the array are skipped, but a column beyond the row width wraps
				// into the next row.
				if (anum >= 0 && anum < coverage.length ) {
					coverage[anum] = 1;
				}
			}
		}
	}
	
	private Point getCoveredPixel(float x, float z) {
		return getCoveredPixel(x, z, COVERAGE_SIZE);
	}
	
	private Point getCoveredPixel(float x, float z, int COVERED_SIZE) {
		float wsX = x-minX;
		float wsZ = z-minZ;
		float normX = wsX/(maxX-minX);
		float normZ = wsZ/(maxZ-minZ);
		return new Point(normX*COVERED_SIZE, normZ*COVERED_SIZE);
	}
	
	public void flatten(BoundingBox dims, SimpleVector fix) {
		flatten(dims, fix, null);
	}

	private void flatten(BoundingBox dims, SimpleVector fix, Matrix rot) {

		if (flatter == null) {
			flatter = new Flatter();
			// The controller is created and attached once, which runs its setup with the neighbor
			// map the first time it is used.
			terrain.getMesh().setVertexController(flatter, true);
		}

		flatter.setBoundingBox(dims, fix);
		terrain.getMesh().applyVertexController();
	}
	
	private void dig(BoundingBox dims, SimpleVector fix) {

		if (flatter == null) {
			flatter = new Flatter();
			terrain.getMesh().setVertexController(flatter, true);
		}

		flatter.setDigging(true);
		flatter.setBoundingBox(dims, fix);
		terrain.getMesh().applyVertexController();
		// Digging mode is reset right away so later flatten calls do not dig.
		flatter.setDigging(false);
		
	}
	
	private boolean checkMapMask(float min, float max, int value, SimpleVector place,
			float rx, float rz, int marker) {

		boolean ok = true;

		if (value != -1 && (place.y >= min && place.y <= max)) {

			int[] pix = grabber.getPixels();
			float texW = map.getWidth();
			float texH = map.getHeight();
			float frac1 = texW * ((rx - minX) / (maxX - minX));
			float frac2 = texH * ((rz - minZ) / (maxZ - minZ));
			// The row stride is the texture height, which matches the pixel layout only for square
			// masks.
			int index = (int) (frac1 + (int) (frac2) * map.getHeight());
			if (index < 0) {
				index = 0;
			} else if (index >= pix.length) {
				index = pix.length - 1;
			}
			int pR = pix[index];
			int r = (pR >> 16) & 0xff;
			int g = (pR >> 8) & 0xff;
			int b = pR & 0xff;
			if (r > value || g > value || b > value>>2 ) {
				ok = false;
			}

			// The marker is written only when the check passed, and applyEffect pushes the change
			// into the texture.
			if (ok && marker != -1) {
				grabber.setPixel(index, marker);
				map.applyEffect();
			}
		}

		return ok;
	}
	
	/**
	 * Creates primitive blob shadows by writing the occupied places 
	 * into the bitmask.<br>
	 * 
	 * @param objects A list of objects to process
	 * @param maskValue The bitmask to use
	 */
	public void createBlobShadows(final FastList<? extends Entity> objects, int maskValue) {

		int[] pix = grabber.getPixels();
		int size = objects.size();
		for (int i = 0; i < size; i++) {
			Entity action = objects.get(i);
			float texW = map.getWidth();
			float texH = map.getHeight();
			// The sample point is offset by (20, 0, -20) in object space, rotated with the entity,
			// so the shadow follows its orientation.
			tmp.set(20f, 0, -20f);
			tmp.matMul(action.getRotation());
			float x = action.getPosition().x + tmp.x;
			float z = action.getPosition().z + tmp.z;
			float frac1 = texW * ((x - minX) / (maxX - minX));
			float frac2 = texH * ((z - minZ) / (maxZ - minZ));
			// Adding 0.5 rounds to the nearest pixel instead of truncating.
			int index = (int) (frac1 + 0.5f + (int) (frac2 + 0.5f) * map.getHeight());
			if (index < 0) {
				index = 0;
			} else if (index >= pix.length) {
				index = pix.length - 1;
			}
			grabber.setPixel(index, maskValue);
		}
		// The texture is refreshed once after all pixels are written, not once per entity.
		map.applyEffect();
	}
	
	/**
	 * Frees the resources used by the TerrainPlacer.
	 */
	public void dispose() {
		if (terrain != null) {
			map.removeEffect();
			terrain.getMesh().removeVertexController();
			
			grabber = null;
			terrain = null;
			map = null;
			coverage = null;
			flatter = null;
		}

	}

	/**
	 * Only the first hit polygon's transformed normal is kept, and it is overwritten on each
	 * collision.
	 */
	public void collision(CollisionEvent evt) {
		int[] ids = evt.getPolygonIDs();
		if (ids != null && ids.length > 0) {
			SimpleVector norm = terrain.getPolygonManager().getTransformedNormal(ids[0]);
			lastNormal.set(norm);
		}
	}

	public boolean requiresPolygonIDs() {
		return true;
	}

	private static class Grabber implements ITextureEffect {

		private int[] pixels = null;
		private int[] destPixels = null;
		private int height = 0;

		public void apply(int[] dest, int[] src) {
			pixels = src;
			destPixels = dest;
		}
		
		public void setPixel(int pos, int value) {
			
			// The height is known only after init has run on the texture.
			if (height == 0) {
				throw new RuntimeException("No height has been set!");
			}
			
			for (int x = -1; x < 2; x++) {
				for (int y = -1; y < 2; y++) {
					// Writes a 3x3 block around pos, using height as the row stride; index 0 is
					// never written because the test is index > 0.
					int index = pos + x + (height) * y;
					if (index > 0 && index < pixels.length) {
						// Values are ORed onto the source pixels, so marks only add bits and never
						// clear them.
						destPixels[index] = pixels[index] | value;
					}
				}
			}
		}
		
		public int[] getPixels() {
			return pixels;
		}

		public void init(Texture tex) {
			height = tex.getHeight();
		}

		public boolean containsAlpha() {
			return false;
		}

	}

	private static class Flatter extends GenericVertexController {

		private static final long serialVersionUID = 1L;

		private BoundingBox box = null;

		private SimpleVector pos = null;

		private Map<Integer, Set<Integer>> vertex2vertices = null;

		private boolean digging = false;
		
		public Flatter() {
		}

		/**
		 * For each vertex this collects every vertex that shares one of its first 20 polygons; the
		 * nested scan is quadratic in vertex count.
		 */
		public boolean setup() {
			SimpleVector[] src = getSourceMesh();
			Map<Integer, int[]> tmp = new HashMap<Integer, int[]>();
			vertex2vertices = new HashMap<Integer, Set<Integer>>();
			for (int i = 0; i < src.length; i++) {
				int[] res = getPolygonIDs(i, 20);
				tmp.put(i, res);
			}

			for (int i = 0; i < src.length; i++) {
				int[] vpids = tmp.get(i);
				Set<Integer> targetList = vertex2vertices.get(i);

				if (targetList == null) {
					targetList = new HashSet<Integer>();
					vertex2vertices.put(i, targetList);
				}

				for (int id : vpids) {
					Set<Map.Entry<Integer, int[]>> entries = tmp.entrySet();
					for (Map.Entry<Integer, int[]> entry : entries) {
						int[] pols = entry.getValue();
						for (int vpid : pols) {
							if (vpid == id) {
								targetList.add(entry.getKey());
								break;
							}
						}
					}
				}
			}

			return true;
		}

		public void setBoundingBox(BoundingBox box, SimpleVector pos) {
			this.box = box;
			this.pos = pos;
		}
		
		private void dig() {
			
			SimpleVector[] src = getSourceMesh();
			SimpleVector[] dst = getDestinationMesh();
			
			// The height is capped at 0, so terrain is only ever lowered to at most y=0.
			float y = Math.min(0f, pos.y);
			
			SimpleVector center = box.getCenter();
			center.y = 0;
			SimpleVector tmp = new SimpleVector();
			
			Set<Integer> vertices = new HashSet<Integer>();
			float distance = 1e9f;
			int best = -1;
			
			// Find the vertex closest to the center in the xz-plane
			for (int i = 0; i < src.length; i++) {
				// The whole destination is reset from the source first, so earlier flatten or dig
				// edits on the mesh are discarded.
				dst[i].set(src[i]);	
				tmp.set(src[i].x, 0, src[i].z);
				float dist = tmp.distance(center);
				if (dist < distance) {
					best = i;
					distance = dist;
				}
			
			}
			
			if (best != -1) {
				vertices.add(best);
				// The hole is 450 units above y, which in this terrain's inverted y axis means
				// lower.
				float yhole = y+450;
				dst[best].y = yhole;
						
				for (Integer ver : vertices) {
					Set<Integer> connected = vertex2vertices.get(ver);
					Iterator<Integer> it = connected.iterator();
					while (it.hasNext()) {
						dst[it.next()].y = yhole;
					}					
				}
			}
		}

		public void apply() {
			
			if (digging) {
				dig();
				return;
			}
			
			SimpleVector[] dst = getDestinationMesh();
			SimpleVector[] src = getSourceMesh();
			Set<Integer> vertices = new HashSet<Integer>();

			float y = Math.min(0f, pos.y);

			for (int i = 0; i < src.length; i++) {
				// Each apply starts from the source mesh, so only the latest box stays flattened.
				dst[i].set(src[i]);
				if (src[i].x >= box.getMinX() && src[i].x <= box.getMaxX()
						&& src[i].z >= box.getMinZ() && src[i].z <= box.getMaxZ()) {
					dst[i].y = y;
					vertices.add(i);
				}
			}

			// Neighbor vertices are pulled to the same height so that polygons at the box edge are
			// level too.
			for (Integer ver : vertices) {
				Set<Integer> connected = vertex2vertices.get(ver);
				Iterator<Integer> it = connected.iterator();
				while (it.hasNext()) {
					dst[it.next()].y = y;
				}
			}
		}

		public void setDigging(boolean dig) {
			digging = dig;
		}

	}	

}
