/*
 * Declares the outdoor level on top of Level: nearest dungeon entrance lookup, saving and applying
 * terrain edits, per-frame processing of terrain, flowers, plants and lighting, a time toggle, and
 * access to the farm, gardener, reel estate, interior and terrain.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.entities.DungeonEntrance;
import com.threed.jpct.games.rpg.interior.Interior;
import com.threed.jpct.games.rpg.util.TerrainEditor;

public interface Wilderness extends Level {

	public DungeonEntrance getClosestEntrance(Player p);

	public void saveEdits();

	public void applyEdits();

	public TerrainEditor getEditor();

	public void process(long time, Player player, AbstractMonsterLair lair);

	public void toggleTime();
	
	public void processFlowers(long time, Player player);
	
	public void processLighting(long time, boolean wholeTerrain);
	
	public void processPlants(long time, Player player);
	
	public AbstractFarm getFarm();
	
	public AbstractGardener getGardener();
	
	public AbstractReelEstate getReelEstate();
	
	public Interior getInterior();
	
	public Terrain getTerrain();
			
}
