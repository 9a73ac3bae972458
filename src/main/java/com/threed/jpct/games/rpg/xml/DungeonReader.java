/*
 * Reads one dungeon description XML per dungeon id and caches each built Dungeon by id, so later
 * readDungeon calls return the cached object and only update its just-loaded flag. A load creates
 * two decorator instances by reflection, for collision and for sight, builds the Dungeon from the
 * map file and portals, then runs the inherited type, NPC, door and lever steps and reads texture
 * and music settings. place and lock use the inherited type2data, doors and levers data to put
 * chests, bags, locked doors and levers into a Level. flush releases every cached dungeon and
 * empties the cache.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.AbstractCorral;
import com.threed.jpct.games.rpg.AbstractDungeonDecorator;
import com.threed.jpct.games.rpg.AbstractDungeonMaster;
import com.threed.jpct.games.rpg.AbstractGardener;
import com.threed.jpct.games.rpg.AbstractGoldMine;
import com.threed.jpct.games.rpg.AbstractGrabBag;
import com.threed.jpct.games.rpg.AbstractMonsterLair;
import com.threed.jpct.games.rpg.AbstractReelEstate;
import com.threed.jpct.games.rpg.AbstractTreasury;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.Dungeon;
import com.threed.jpct.games.rpg.Level;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.entities.Bag;
import com.threed.jpct.games.rpg.entities.Chest;
import com.threed.jpct.games.rpg.entities.ItemData;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonMapData;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonPart;
import com.threed.jpct.games.rpg.entities.dungeon.PortalData;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.UniquePoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads dungeon related data.
 */
public abstract class DungeonReader extends XmlReaderBase implements WorldReader {

	/**
	 * Filled only by readDungeon and emptied only by flush.
	 */
	private Map<Integer, Dungeon> dungeons = new HashMap<Integer, Dungeon>();
	
	/**
	 * Returns a list of all loaded dungeons.
	 */
	public List<Dungeon> getLoadedDungeons() {
		// Returns a copy, so flush can iterate over it while clearing the map. HashMap order means
		// the list order is unspecified.
		return new ArrayList<Dungeon>(dungeons.values());
	}
	
	public List<DungeonPart> getLoaded(Dungeon d, Class<? extends DungeonPart> clazz) {
		// Copies the decorator's entities of the given class into a new list.
		return new ArrayList<DungeonPart>(d.getDecorator().getEntities(clazz).asList());
	}
	
	/**
	 * Flushes all loaded dungeon data.
	 */
	public void flush(ViewManager viewManager, AbstractMonsterLair ml, AbstractGrabBag gb, AbstractTreasury tr) {
		// With nothing loaded, this returns without logging and without flushing the lair, grab
		// bag or treasury.
		if (dungeons.size() == 0) return;
		
		for (Dungeon d:getLoadedDungeons()) {
			d.flush();
		}
				
		ml.flushIfSourceIsLarger(viewManager, 1);
		gb.flushIfSourceIsLarger(viewManager, 1);
		tr.flushIfSourceIsLarger(viewManager, 1);
			
		// Cleared last, so a later readDungeon for the same id reads the file again.
		dungeons.clear();
		Logger.log("Dungeon data flushed!");
	}
	
	/**
	 * Prepares all data in the dungeon. Also,
	 * reads the dungeon map file to be
	 * passed to preparation.
	 */
	public Dungeon readDungeon(int id, ViewManager vm, SoundManager sm) {
		Integer lookup = id;
		Dungeon dg = dungeons.get(lookup);
		if (dg == null) {
			Logger.log("Reading data for dungeon: "+id);
			AbstractDungeonDecorator collision;
			AbstractDungeonDecorator sight;
			try {
				// The class is resolved by name at run time. Two separate instances keep collision
				// and sight state apart, and any reflection failure becomes a RuntimeException.
				Class<?> clazz = Class.forName("com.threed.jpct.games.rpg.DungeonDecorator");
				collision = (AbstractDungeonDecorator) clazz.newInstance();
				sight =(AbstractDungeonDecorator) clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			
			// The stream is requested outside the try, so a failure here propagates as
			// ContentManager throws it, without extra wrapping.
			InputStream xmlIn = ManagerProvider.getManager(ContentManager.class).getXmlStream("dungeons/dungeon"+id+".xml");
			try {
				DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();	
				DocumentBuilder 		db  = dbf.newDocumentBuilder();	
			    Document 				doc = db.parse(xmlIn);	 
			    DungeonMapData map = processMap(doc);
			    List<PortalData> portals = processPortals(doc);
			    // map is null when the document has no map element.
			    dg = new Dungeon(id, map, portals, vm, sm, collision, sight);	
			    // The dungeon is cached before the remaining steps run, so an exception in a later
			    // step leaves it in the cache.
			    dungeons.put(lookup, dg);
			    dg.setJustLoaded(true);
			    processTypes(doc);		
			    processNpcs(doc);
				processDoors(doc);
				processLevers(doc);
				processTextures(doc, dg);
				processMusic(doc, dg);
			    xmlIn.close();
			} catch (Exception e) {
			   throw new RuntimeException(e);
			}
		} else {
			// On a cache hit no file is read; only the flag is reset.
			dg.setJustLoaded(false);
		}
		
		return dg;
	}
		
	/**
	 * Reads music params.
	 */ 
	private void processMusic(Document doc, Dungeon dg) {
		// Each music element with a non-empty special attribute overrides earlier ones.
		// Boolean.parseBoolean treats only "true" in any case as true.
		NodeList nl = doc.getElementsByTagName("music");
		   
		for (int i = 0; i < nl.getLength(); i++) {
			Element nd = (Element) nl.item(i);
			String s = nd.getAttribute("special");
			
			if (s != null && s.length() > 0) {
				boolean special = Boolean.parseBoolean(s);
				dg.setSpecialMusic(special);
			}
		}
	}
	
	/**
	 * Reads texture params.
	 */
	private void processTextures(Document doc, Dungeon dg) {
		// Wall and floor are set independently. A later texture element overrides an earlier one,
		// and an empty attribute keeps the previous value.
		NodeList nl = doc.getElementsByTagName("texture");
		   
		for (int i = 0; i < nl.getLength(); i++) {
			Element nd = (Element) nl.item(i);
			String w = nd.getAttribute("wall");
			String f = nd.getAttribute("floor");
				
			if (w != null && w.length() > 0) {
				dg.setWallTexture(w);
			}
			
			if (f != null && f.length() > 0) {
				dg.setFloorTexture(f);
			}
		}
	}
	
	/**
	 * Load the map referenced by the xml.
	 * 
	 * @throws RuntimeException if the dungeon
	 * itself has more than 1 level.
	 */
	private DungeonMapData processMap(Document doc) {
		NodeList nl = doc.getElementsByTagName("map");
		// More than one map element is rejected; no map element at all returns null below.
		if (nl.getLength() > 1) {
			throw new RuntimeException("Dungeons with more than 1 level aren't supported ATM!");
		}
		
		if (nl.getLength() > 0) {
			Element node = (Element) nl.item(0);
			String file = node.getAttribute("file");
			return ManagerProvider.getManager(ContentManager.class).readMap(file);
		} 
		
		return null;
	}
	
	/**
	 * Places all read data in the given level.
	 * 
	 * @param level The level to place the data in.
	 * @param reelEstate Corrospnding ReelEstate object.
	 * @param treasury Corrospnding Treasury object.
	 * @param bag Corrospnding GrabBag object.
	 * @param chapel Corrospnding Chapel object.
	 */
	@Override
	protected void place(Level level, AbstractReelEstate reelEstate, AbstractTreasury treasury,
							AbstractGrabBag bag, AbstractDungeonMaster chapel) {
		try {
			// For each type, the arrays are sized by its entry count and filled by setLocation.
			// For example, three chest entries give three locations, three item arrays and three
			// richness values.
			for (Map.Entry<Type, List<TypeData>> entry : type2data.entrySet()) {
				Type key = entry.getKey();
				List<TypeData> hlp = entry.getValue();
				UniquePoint[] locs = new UniquePoint[hlp.size()];
				ItemData[][] items = new ItemData[hlp.size()][];
				int[] richness = new int[hlp.size()];
				setLocation(entry, locs, items, richness);
				// The stored class name is resolved inside the entities package, and only Chest
				// and Bag are supported. Bags get no richness values; any other type throws below.
				Class<?> clazz = Class.forName("com.threed.jpct.games.rpg.entities."+key.clazz);
				boolean handled = false;
				
				if (clazz.equals(Chest.class)) {
					handled = true;
					treasury.placeTreasureChests(level.getPlacer(), "chest", locs, level.getEntitySource(), level.isDungeon());
					treasury.fillTreasureChests(level, items, richness);
				}
								
				if (clazz.equals(Bag.class)) {
					handled = true;
					bag.placeBags(level.getPlacer(), "bag", locs, level.getEntitySource(), level.isDungeon());
					bag.fillBags(level, items);
				}
				
				if (!handled) {
					throw new RuntimeException("Don't know how to handle: "+clazz);
				}				
			}
			
		} catch (Exception e) {
			// Every failure, including the unsupported-type error, is printed and then wrapped
			// again.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Handles specials.
	 */
	protected void lock(Level level) {
		// Applies the door locks and lever setups collected in the inherited doors and levers
		// lists to the level.
		for (DoorData dd:doors) {
			level.lockDoor(dd.pos, dd.lockedBy);
		}
		
		for (LeverData ld:levers) {
			level.setupLever(ld.pos, ld.toggles);
		}
	}

	/**
	 * Does nothing for dungeons.
	 */
	@Override
	public void readWorld(InputStream in) {
	}
	
	/**
	 * Process the data of this reader.
	 */
	@Override
	public abstract void process(Level level, AbstractCorral corral, AbstractGardener gardener,
								 AbstractReelEstate reelEstate, AbstractTreasury treasury,
								 AbstractGrabBag bag, AbstractDungeonMaster chapel,
								 AbstractMonsterLair monsterLair, AbstractGoldMine goldMine);
	
}
