/*
 * Supplies a flat map with no grid: every height query returns 218 and the normal is always
 * (0,-1,0). Nothing is stored or blocked, and every coordinate conversion returns 0.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.entities.Entity;

public class IndoorMap implements MapProvider {

	private SimpleVector normal=new SimpleVector(0,-1,0);

	public IndoorMap() {
		
	}
	
	@Override
	public void set(int x, int z, int value) {
		//ignore
	}

	/**
	 * With resolution and accuracy both 0, MapMask's range limit is 0, so MapMask reports every
	 * cell as BLOCKED and every position as outside its limits, while isWithinBounds here accepts
	 * all cells.
	 */
	@Override
	public int getResolution() {
		return 0;
	}

	@Override
	public float getHeight(float x, float z) {
		return 218;
	}

	@Override
	public int getX(float xpp) {
		return 0;
	}
	
	@Override
	public int getZ(float zpp) {
		return 0;
	}
	
	@Override
	public boolean isDoorwayLike(int x, int z) {	
		return false;
	}

	@Override
	public int getVirtualZ(float z) {
		return 0;
	}
	
	@Override
	public int getVirtualX(float x) {
		return 0;
	}

	@Override
	public void markAsBlocked(int x, int z) {
		//ignore
	}

	@Override
	public boolean isBlockedAt(int x, int z) {	
		return false;
	}

	@Override
	public float getRealHeight(float x, float z) {
		return 218;
	}

	@Override
	public float getXp(int x) {
		return 0;
	}

	@Override
	public float getZp(int z) {
		return 0;
	}

	@Override
	public GridPosition getMaxSize() {
		return new GridPosition(0,0);
	}

	@Override
	public float getMinX() {
		return 0;
	}

	@Override
	public float getMaxX() {
		return 0;
	}

	@Override
	public float getMinZ() {
		return 0;
	}

	@Override
	public float getMaxZ() {
		return 0;
	}
	
	/**
	 * Resets the shared vector on each call, so a change a caller made to the previously returned
	 * instance does not carry over.
	 */
	@Override
	public SimpleVector getNormal(float xp,float zp) {
		normal.set(0,-1,0);
		return normal;
	}

	@Override
	public boolean isWithinBounds(int cx, int cz) {		
		return true;
	}

	@Override
	public float getAccuracy() {		
		return 0;
	}

	@Override
	public void markAsBlocked(Entity entity, ViewManager vm) {
		//ignore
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
