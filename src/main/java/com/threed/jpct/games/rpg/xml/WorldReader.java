package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.games.rpg.AbstractCorral;
import com.threed.jpct.games.rpg.AbstractDungeonMaster;
import com.threed.jpct.games.rpg.AbstractGardener;
import com.threed.jpct.games.rpg.AbstractGoldMine;
import com.threed.jpct.games.rpg.AbstractGrabBag;
import com.threed.jpct.games.rpg.AbstractMonsterLair;
import com.threed.jpct.games.rpg.AbstractReelEstate;
import com.threed.jpct.games.rpg.AbstractTreasury;
import com.threed.jpct.games.rpg.Level;

import java.io.InputStream;

/**
 * Interface for implementations that can read a world description from an xml
 * file.
 */
public interface WorldReader {

	/**
	 * Marker values for the two kinds of boundary a world description can contain.
	 */
	static int FENCE = 1;

	static int WALL = 0;

	/**
	 * Reads the world from xml and stores it into the provided managers.
	 * 
	 * @param in stream to the xml file
	 */
	void readWorld(InputStream in);

	/**
	 * Collects all the managers that take scene data.
	 * 
	 * @param level the level to be filled with data
	 * @param corral the corral to be filled with data
	 * @param gardener the gardener to be filled with data
	 * @param leDnD the land/estate manager to be filled with data
	 * @param treasury the treasury to be filled with data
	 * @param grabBag the grab bag to be filled with data
	 * @param dm the dungeon master to be filled with data
	 * @param lair the lair to be filled with data
	 * @param mine the gold mine to be filled with data
	 */
	void process(Level level, AbstractCorral corral, AbstractGardener gardener, AbstractReelEstate leDnD, AbstractTreasury treasury, AbstractGrabBag grabBag, AbstractDungeonMaster dm, AbstractMonsterLair lair, AbstractGoldMine mine);

}
