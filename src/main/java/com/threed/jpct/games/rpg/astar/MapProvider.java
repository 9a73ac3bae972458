/*
 * Declares the grid services that path finding uses: conversion between world x/z and cell
 * indices, height and normal lookup, blocked flags, and map-kind queries. HeightMap backs them
 * with a packed terrain grid, while IndoorMap returns constants.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.entities.Entity;

public interface MapProvider {
		
	public void set(int x,int z,int value);
	public int getResolution();	
	public float getHeight(float x, float z);
	public int getX(float xpp);		
	public int getZ(float zpp);			
	public int getVirtualZ(float z);
	public int getVirtualX(float x);		
	public void markAsBlocked(int x,int z);
	public boolean isBlockedAt(int x,int z);
	public float getRealHeight(float x, float z);
	public float getXp(int x);	
	public float getZp(int z);	
	public GridPosition getMaxSize();
	public float getMinX();
	public float getMaxX();
	public float getMinZ();
	public float getMaxZ();	
	public SimpleVector getNormal(float xp,float zp);	
	public boolean isWithinBounds(int cx,int cz);
	/**
	 * MapMask treats any cell whose index is at or above getResolution() times this value as out
	 * of range.
	 */
	public float getAccuracy();	
	public void markAsBlocked(Entity entity,ViewManager vm);
	public boolean isDungeon();
	public boolean isPassage(int x,int z);
	public boolean isWall(int x,int z);
	public boolean isDoorwayLike(int x, int z);
	
}
