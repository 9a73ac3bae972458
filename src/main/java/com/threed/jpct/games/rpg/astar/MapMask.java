/*
 * Answers path-finding queries on a MapProvider's grid. getMaskAt turns the provider's blocked
 * flags into FREE or BLOCKED, and treats cells at or beyond res times the provider's accuracy as
 * BLOCKED. A list of blocker cells filled in by NPCs adds moving obstacles, and isSomeObstacle
 * combines the static, bounds and dynamic checks. The resolution is read once, at construction.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.games.rpg.entities.Npc;

import java.util.ArrayList;

public class MapMask {
	
	public static final int FREE = 1;	
	public static final int BLOCKED = 0;
	
	private int res = 0;
	private GridPosition gp = new GridPosition();	
	private MapProvider map;
	private ArrayList<GridPosition> dynamicBlockers = new ArrayList<GridPosition>(2);
	
	public MapMask(MapProvider map) {
		this.map = map;
		res = map.getResolution();		
	}

	/**
	 * Reuses the single field gp, so the next call overwrites the result; setToGrid writes into
	 * the caller's own instance instead.
	 */
	public GridPosition getGrid(float xpp, float zpp) {		
		int xp = map.getX(xpp);
		int zp = map.getZ(zpp);
		gp.x = xp;
		gp.z = zp;
		return gp;
	}	
	
	public void setToGrid(GridPosition gp2, float xpp, float zpp) {
		int xp = map.getX(xpp);
		int zp = map.getZ(zpp);
		gp2.x = xp;
		gp2.z = zp;
	}
	
	public boolean isStaticObstacle( int x, int z ) {
		return getMaskAt( x, z ) == BLOCKED;
	}
	
	public boolean isDoorwayLike(int x, int z) {
		float max=res * map.getAccuracy();
		if (x<0 || z<0 || z>=max || x>=max) {
			return false;
		} else {
			return map.isDoorwayLike(x, z);
		}
	}

	/**
	 * A blocker counts when it sits on the body's cell or one of its four edge neighbours, but not
	 * on a diagonal. excludeA and excludeB are compared by identity, so only those exact objects
	 * are skipped, not equal copies.
	 */
	public boolean isDynamicObstacle( GridPosition body, GridPosition excludeA, GridPosition excludeB) {
		if( body == null ) {
			return false;
		}
		
		int x = body.x;
		int z = body.z;
		int xt = x + 1;
		int zt = z + 1;
		int xb = x - 1;
		int zb = z - 1;		

		for (int loop = 0,l2=dynamicBlockers.size(); loop < l2; loop++) {
			GridPosition pos = dynamicBlockers.get( loop );
			if( pos != excludeA && pos != excludeB) {
				if ((pos.x == x && pos.z == z)
						|| (pos.x == xt && pos.z == z)
						|| (pos.x == xb && pos.z == z)
						|| (pos.x == x && pos.z == zt)
						|| (pos.x == x && pos.z == zb)) {
					return true;
				}
			}
		}

		return false;		
	}
	
	public boolean isDynamicObstacle( int x, int z) {
		int xt = x + 1;
		int zt = z + 1;
		int xb = x - 1;
		int zb = z - 1;		

		for (int loop = 0,l2=dynamicBlockers.size(); loop < l2; loop++) {
			GridPosition pos = dynamicBlockers.get( loop );
			if ((pos.x == x && pos.z == z)
					|| (pos.x == xt && pos.z == z)
					|| (pos.x == xb && pos.z == z)
					|| (pos.x == x && pos.z == zt)
					|| (pos.x == x && pos.z == zb)) {
				return true;
			}
		}

		return false;		
	}
	
	public boolean isSomeObstacle( int x, int z ) {
		if (getMaskAt(x, z) == BLOCKED) {
			return true;
		}				
		
		if (!map.isWithinBounds(x, z)) {
			return true;
		}
				
		if (isDynamicObstacle(x, z)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Applies only to dungeon maps. Since fromX + toX - fromX is toX, the two tests look at (toX,
	 * fromZ) and (fromX, toZ), the cells beside a diagonal step. Both blocked stops any walker,
	 * and one blocked stops a large walker.
	 */
	public boolean isUnreachable( Walker walker, int fromX, int fromZ, int toX, int toZ ) {
		
		if (!map.isDungeon()) {
			return false;
		}
		
		boolean blockedX = isSomeObstacle( fromX + toX - fromX, fromZ );
		boolean blockedZ = isSomeObstacle( fromX, fromZ + toZ - fromZ);

		if (blockedX && blockedZ) {
			return true;
		}
			
		return walker.isLarge() ? ( blockedX || blockedZ ) : false;		
	}
	
	public void addDynamicBlockers( Npc npc ) {
		npc.addBlockers( dynamicBlockers );
	}
	
	public void removeDynamicBlockers( Npc npc ) {
		npc.removeBlockers( dynamicBlockers );
	}
	
	public void clearDynamicBlockers() {
		dynamicBlockers.clear();
	}
	
	public int getMaskAt(GridPosition gp) {
		return getMaskAt(gp.getX(), gp.getZ());
	}
	
	public boolean isWithinLimits(float xpp,float zpp) {
		int x = map.getX(xpp);
		int z = map.getZ(zpp);
		float max=res * map.getAccuracy();
		if (x<0 || z<0 || z>=max || x>=max) {			
			return false;
		} else {
			return true;
		}
	}
	
	public int getMaskAt(int x, int z) {
		float max=res * map.getAccuracy();
		if (x<0 || z<0 || z>=max || x>=max) {			
			return BLOCKED;
		} else {
			boolean blocked = map.isBlockedAt(x, z);
			if (!blocked) {
				return FREE;
			} else {
				return BLOCKED;
			}
		}
	}

	/**
	 * Draws one text row per z, with '.' for FREE and '*' for BLOCKED; dynamic blockers are not
	 * shown.
	 */
	@Override
	public String toString() {
		
		String orig="";
		
		for (int z=0; z<res; z++) {
			StringBuffer buffer = new StringBuffer(res);
			for (int x=0; x<res; x++) {
				int mask = getMaskAt(x, z);
				if (mask == FREE) {
					buffer.append('.');
				} else {
					buffer.append('*');
				}
			}
			orig = orig+buffer.append("\n");
		}
		
		return orig;
	}
}
