/*
 * Holds a square grid of terrain cells that spans the x/z bounding box of the terrain mesh, with
 * two cells packed into each int. Each cell has a 15-bit height and a blocked flag. getX and getZ
 * map world positions to cells, and getXp and getZp map cells back to their centres. getHeight
 * blends a cell's height with a neighbour's, and getNormal builds a normal from three such
 * samples. getRealHeight instead casts a ray against the mesh, and it shares the scratch vector
 * tmp with getNormal.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.BoundingBox;

public class HeightMap implements MapProvider {

	private static final int SOUTH = 1550;
	private static final int NORTH = 35900;
	private static final int WEST = 1550;
	private static final int EAST = 36800;
	/**
	 * Scales the one-cell step when getHeight blends toward a diagonal neighbour.
	 */
	private final static float SQRT2 = (float)Math.sqrt(2);

	/**
	 * The even cell index uses the low 16 bits and the odd one the high 16. In each half, bits
	 * 0-14 hold the height and the top bit is the blocked flag.
	 */
	private int[] map = null;
	private int res = 0;
	private int size = 0;
	private float xd, xd2, xd8, zd, zd2, zd8, minX, maxX, minZ, maxZ;
	private Object3D terrain = null;
	private SimpleVector unit = new SimpleVector(0,1,0);
	private SimpleVector tmp=new SimpleVector();
	private SimpleVector tmp2=new SimpleVector();
	private SimpleVector normal=new SimpleVector();
	
	public HeightMap(int[] map,Object3D terrain) {
		this.map=map;
		this.terrain=terrain;
		this.size=map.length;
		// Each int holds two cells, so res*res equals 2*map.length. For example, 32768 ints give
		// 65536 cells and res 256. The cast truncates when that product is not a perfect square.
		this.res=(int) Math.sqrt(size*2);
		// jPCT orders the bounding box as minX, maxX, minY, maxY, minZ, maxZ, so indices 4 and 5
		// are the z extent.
		float[] box=terrain.getMesh().getBoundingBox();
		minX=box[0];
		maxX=box[1];
		minZ=box[4];
		maxZ=box[5];	
		// Cell size in world units; the halves locate cell centres and the eighths set the dead
		// zone in getHeight.
		xd = (maxX-minX)/res;
		zd = (maxZ-minZ)/res;
		xd2 = xd / 2;
		xd8 = xd /8;
		zd2 = zd / 2;
		zd8 = zd /8;
		Logger.log("Using height map of size "+res+"*"+res+" ("+xd+"/"+zd+")");		
	}
	
	@Override
	public int getResolution() {
		return res;
	}

	@Override
	public float getHeight(float x, float z) {				
		int ax =(int)( (x - minX) / xd);
		int az =(int) ((z - minZ) / zd);

		// Offset of the point from the centre of its cell.
		float sxd = ((minX + (ax*xd))+xd2 )  ;
		float szd = ((minZ + (az*zd))+zd2 )  ;
		float xds = x-sxd;
		float zds = z-szd;
	
		int x2=ax;
		int y2=az;
	
		// Points outside the grid report a very large height instead of throwing.
		if (x2<0 || x2>=res || y2<0 || y2>=res) {
			return 9999999;
		}
		
		// A neighbour is chosen only when the point lies more than an eighth of a cell from the
		// centre on that axis, and never past the grid edge. Inside that zone on both axes, the
		// cell's own height is returned unblended.
		if (x2<res-1 && xds>xd8) {
			x2++;
		} else if (x2>0 && -xds > xd8) {
			x2--;
		}
		
		if (y2<(res-1) && zds > zd8) {
			y2++;
		} else if (y2>0 && -zds > zd8) {
			y2--;
		}
				
		float h = getHeightFromMap(ax, az);
		float h2 = getHeightFromMap(x2, y2);
		
		float dist = 0;
	
		if (x2 == ax && y2 == az) {
			dist = 0;
		} else {
			// The step is xd even for a z-only neighbour, and it grows by sqrt(2) when both axes
			// moved.
			dist = xd;
		}
		
		if (x2 != ax && y2 != az) {
			dist *= SQRT2;
		}
		
		float dist2 = (float)Math.sqrt(xds * xds + zds * zds);
		
		// Example: xd = 10, xds = 3, zds = 0 picks the +x neighbour, so dist = 10, dist2 = 3 and
		// bary = 0.7, giving 0.7*h + 0.3*h2.
		float bary = 1;
		if (dist != 0) {
			// bary is not clamped; at a cell corner dist2 can exceed dist, giving bary < 0 and
			// extrapolation.
			bary = 1 - dist2 / dist;
		}
		
		// Interpolate the height value
		return (h * bary) + (h2 * (1 - bary));
	}
	
	/**
	 * Renders the grid as ARGB pixels indexed res*z+x. Blocked cells are opaque red; the rest are
	 * grey, scaled between the smallest and largest getHeightFromMap value over all cells (blocked
	 * ones included), with the smallest drawn white.
	 */
	public int[] getBlockerMap() {
		
		int[] pixels=new int[res*res];
	
		float min=9999999;
		float max=-9999999;
		
		for (int x = 0; x < res; x++) {
			for (int z = 0; z < res; z++) {
				float h = getHeightFromMap(x, z);
				if (h > max) {
					max = h;
				}
				if (h < min) {
					min = h;
				}				
			}
		}
		
		for (int x = 0; x < res; x++) {
			for (int z = 0; z < res; z++) {
				
				boolean blocked = isBlockedAt(x, z);
								
				int index = res * z + x;
				
				if (blocked) {					
					pixels[index]=0xffff0000;					
				} else {
					float h = getHeightFromMap(x, z);
					// If every cell has the same height this is 0/0 = NaN, which the int cast
					// turns into 0, so the whole map is drawn white.
					float fc=(h - min) / (max - min);
					int hs=(int) (fc*255f);
					if (hs>255f) hs=255;
					if (hs<0) hs=0;
					hs=255-hs;
					pixels[index]=0xff000000 | (hs<<16) | (hs<<8) | hs;
				}
				
			}
		}
		
		return pixels;
	}

	/**
	 * Finds the cell by subtracting half a cell before dividing, and weights h by dist2/dist
	 * rather than 1 - dist2/dist; otherwise it follows the same steps as getHeight.
	 */
	@Deprecated
	public float getHeightOld(float x, float z) {
		int ax = (int) (((x - minX) - xd2) / xd);
		int az = (int) (((z - minZ) - zd2) / zd);

		float sxd = minX + (ax * xd) + xd2;
		float szd = minZ + (az * zd) + zd2;

		float xds = x - sxd;
		float zds = z - szd;

		int x2 = ax;
		int y2 = az;
	
		if (x2<0 || x2>=res || y2<0 || y2>=res) {
			return 9999999;
		}

		if (x2 < res - 1 && xds > xd8) {
			x2++;
		} else if ((x2 > 0) && (-xds > xd8)) {
			x2--;
		}

		if ((y2 < res - 1) && (zds > zd8)) {
			y2++;
		} else if ((y2 > 0) && (-zds > zd8)) {
			y2--;
		}

		float h = getHeightFromMap(ax, az);
		float h2 = getHeightFromMap(x2, y2);

		float dist = 0;

		if (x2 == ax && y2 == az) {
			dist = 0;
		} else {
			dist = xd;
		}

		if (x2 != ax && y2 != az) {
			dist *= SQRT2;
		}

		float dist2 = (float) Math.sqrt(xds * xds + zds * zds);

		float bary = 1;
		if (dist != 0) {
			bary = dist2 / dist;
		}

		// Interpolate the height value
		return ((h * bary) + (h2 * (1 - bary)));
	}
	
	/**
	 * Blocks a square of cells around a world position, using the larger scaled half-extent on
	 * both axes, clamped to the grid, ends included. Example: a 40 by 20 box at scale 1 gives
	 * half-extent 20; with minX = 0, xd = 10 and x = 100, columns 8 to 12 are marked.
	 */
	public void markAsBlocked(float x,float z,BoundingBox box,float scale) {
		 float xs=(float)(box.getMaxX()-box.getMinX())/2f;
		 xs*=scale;
		 float zs=(float)(box.getMaxZ()-box.getMinZ())/2f;
		 zs*=scale;
		 if (xs>zs) {
			zs=xs;
		 }
		 if (zs>xs) {
			 xs=zs;
		 }

		 
		 int minX=getX(x-xs);
		 int maxX=getX(x+xs);
		 int minZ=getZ(z-zs);
		 int maxZ=getZ(z+zs);
		 
		 minX=Math.max(0,Math.min(res-1,minX));
		 maxX=Math.max(0,Math.min(res-1,maxX));
		 minZ=Math.max(0,Math.min(res-1,minZ));
		 maxZ=Math.max(0,Math.min(res-1,maxZ));
		 
		 for (int xa=minX; xa<=maxX; xa++) {
			 for (int za=minZ; za<=maxZ; za++) {
				 markAsBlocked(xa, za);
			 }
		 }
	}
	
	@Override
	public void markAsBlocked(Entity entity,ViewManager vm) {		
		Marker.markAsBlocked(this, entity, vm);
	}
	
	/**
	 * Sets only the cell's blocked bit and keeps its height. Only the packed array index is range
	 * checked; an index outside the array is ignored.
	 */
	@Override
	public void markAsBlocked(int x, int z) {		
		int index = z * res + x;
		if ((index >> 1) < map.length && (index >> 1) >= 0) {
			if ((index & 1) == 1) {
				map[index >> 1] |= 0x80000000;
			} else {
				map[index >> 1] |= 0x00008000;
			}
		}
	}

	/**
	 * Takes world coordinates, and any position whose index falls outside the array counts as
	 * blocked.
	 */
	public boolean isBlockedAt3D(float xpp, float zpp) {
		int xp = getX(xpp);
		int zp = getZ(zpp);
		int index = zp* res + xp;

		if ((index >> 1) < map.length && (index >> 1) >= 0) {
			if ((index & 1) == 1) {
				return (map[index >> 1] & 0x80000000) != 0;
			} else {
				return (map[index >> 1] & 0x00008000) != 0;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * Has no range check, so callers must pass 0 <= x, z < res or get an
	 * ArrayIndexOutOfBoundsException. MapMask.getMaskAt checks this before calling.
	 */
	@Override
	public boolean isBlockedAt(int xp, int zp) {
		int index = zp* res + xp;		
		if ((index & 1) == 1) {
			return (map[index >> 1] & 0x80000000) != 0;
		}
		return (map[index >> 1] & 0x00008000) != 0;
	}

	public int getBlockCount() {
		int count=0;
		for (int x = 0; x < res; x++) {
			for (int z = 0; z < res; z++) {
				boolean blocked = isBlockedAt(x, z);
				if (blocked) {
					count++;
				}
			}
		}
		return count;		
	}
	
	/**
	 * Returns the stored 15-bit value negated, so stored 0 to 32767 comes back as 0 to -32767.
	 */
	private float getHeightFromMap(int x2, int y2) {

		int index = ( res * y2) + x2;

		float height = 0;

		if ((index & 1) == 1) {
			height = -(map[index >> 1] >> 16 & 0x00007fff);
		} else {
			height = -(map[index >> 1] & 0x00007fff);
		}

		return height;
	}

	@Override
	public float getRealHeight(float x, float z) {
		// Casts a ray from y = -10000 along +y for at most 25000 units; the hit distance minus
		// 10000 is the mesh's y at (x, z).
		tmp.set(x,-10000,z);			
		try {
			return terrain.calcMinDistance(tmp, unit, 25000)-10000;
		} catch (ArrayIndexOutOfBoundsException e) {				
			return getRealHeight(1234f, 1234f);
		}						
	}

	/**
	 * Gives the centre of column x, which getX maps back: with minX = 0 and xd = 10, getXp(3) = 35
	 * and getX(35) = 3.
	 */
	@Override
	public float getXp(int x) {
		return minX+(x*xd)+(xd*0.5f);
	}
	
	@Override
	public float getZp(int z) {
		return minZ+(z*zd)+(zd*0.5f);
	}
	
	/**
	 * Truncates toward zero, so positions up to one cell below minX also give column 0.
	 */
	@Override
	public int getX(float xpp) {
		return (int)((xpp-minX)/xd);
	}
	
	@Override
	public int getZ(float zpp) {
		return (int)((zpp-minZ)/zd);
	}
	
	@Override
	public int getVirtualZ(float z) {
		return getZ(z);
	}
	
	@Override
	public int getVirtualX(float x) {
		return getX(x);
	}
	
	@Override
	public GridPosition getMaxSize() {
		return new GridPosition(0,0);
	}

	@Override
	public float getMinX() {
		return minX;
	}

	@Override
	public float getMaxX() {
		return maxX;
	}

	@Override
	public float getMinZ() {
		return minZ;
	}

	@Override
	public float getMaxZ() {
		return maxZ;
	}
		
	/**
	 * Crosses the edge vectors to samples one cell along +x and +z. With positive xd and zd the y
	 * component is -xd*zd, so the normal points toward -y. The same field is returned on every
	 * call and is overwritten by the next one.
	 */
	@Override
	public SimpleVector getNormal(float xp,float zp) {
		float y1=getHeight(xp, zp);
		float y2=getHeight(xp+xd, zp);
		float y3=getHeight(xp, zp+zd);
		
		tmp.set(xd,y2-y1,0);
		tmp2.set(0,y3-y1,zd);		
		float nx=tmp.y*tmp2.z-tmp.z*tmp2.y;
		float ny=tmp.z*tmp2.x-tmp.x*tmp2.z;
		float nz=tmp.x*tmp2.y-tmp.y*tmp2.x;									
		normal.set(nx,ny,nz);
		normal.normalize(normal);
		return normal;
	}

	@Override
	public void set(int x, int z, int value) {
		int l=x+z*res;
		map[l]=value;
	}

	/**
	 * Tests the cell's centre against the fixed rectangle WEST..EAST by SOUTH..NORTH, limits
	 * included.
	 */
	@Override
	public boolean isWithinBounds(int cx, int cz) {
		float x=getXp(cx);
		float z=getZp(cz);
		
		if (x<WEST) return false;
		if (x>EAST) return false;
		if (z<SOUTH) return false;
		if (z>NORTH) return false;
		
		return true;
	}

	/**
	 * MapMask multiplies the resolution by this, so 1 makes the whole res by res grid addressable.
	 */
	@Override
	public float getAccuracy() {		
		return 1;
	}

	@Override
	public boolean isDoorwayLike(int x, int z) {
		return false;
	}

	@Override
	public boolean isDungeon() {	
		return false;
	}

	@Override
	public boolean isPassage(int x, int z) {	
		return false;
	}

	@Override
	public boolean isWall(int x, int z) {
		return false;
	}
	
}
