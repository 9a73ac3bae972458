/*
 * Reads an XML world description into in-memory records and later applies them to a Level through
 * helper objects. readWorld parses the stream with external entities turned off, then runs the
 * type, fencing, flattening, plant and NPC passes, which fill lists held as instance state. The
 * protected methods planting, place, fencing and flatten walk those lists and hand each record to
 * a gardener, real-estate, treasury, grab-bag, dungeon-master or corral object, or to the level's
 * placer. Subclasses pick which of these steps run, and in what order, by implementing process.
 * Parse and placement failures surface as RuntimeException.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractCorral;
import com.threed.jpct.games.rpg.AbstractDungeonMaster;
import com.threed.jpct.games.rpg.AbstractGardener;
import com.threed.jpct.games.rpg.AbstractGoldMine;
import com.threed.jpct.games.rpg.AbstractGrabBag;
import com.threed.jpct.games.rpg.AbstractMonsterLair;
import com.threed.jpct.games.rpg.AbstractReelEstate;
import com.threed.jpct.games.rpg.AbstractTreasury;
import com.threed.jpct.games.rpg.Level;
import com.threed.jpct.games.rpg.entities.Bag;
import com.threed.jpct.games.rpg.entities.Chest;
import com.threed.jpct.games.rpg.entities.Crypt;
import com.threed.jpct.games.rpg.entities.DungeonEntrance;
import com.threed.jpct.games.rpg.entities.IsDecoration;
import com.threed.jpct.games.rpg.entities.IsDeployable;
import com.threed.jpct.games.rpg.entities.ItemData;
import com.threed.jpct.games.rpg.entities.Ruin;
import com.threed.jpct.games.rpg.entities.SmallRuin;
import com.threed.jpct.games.rpg.entities.TombStone1;
import com.threed.jpct.games.rpg.entities.TombStone2;
import com.threed.jpct.games.rpg.util.Area;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.UniquePoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class XmlWorldReader extends XmlReaderBase implements WorldReader {

    /**
     * Filled by processFencing and read by fencing and print. Nothing clears this list or the two
     * below it, so each readWorld call appends to what earlier calls read.
     */
    private List<FencingData> fencings = new ArrayList<FencingData>();

    private List<FlattenData> flatten = new ArrayList<FlattenData>();

    private List<PlantData> plants = new ArrayList<PlantData>();

    @Override
    public void readWorld(InputStream in) {
        try {
            // setFeature throws if the parser lacks a feature; that case is swallowed so parsing
            // still goes ahead with the factory defaults.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // keep external entities out of the parsed world file
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // parser doesn't support these features
            }
            Document doc = factory.newDocumentBuilder().parse(in);

            // Each pass looks up its own tag name across the whole document, so where an element
            // sits in the file does not change what is read.
            processTypes(doc);
            processFencing(doc);
            processFlattening(doc);
            processPlants(doc);
            processNpcs(doc);
            // Reached only when every pass succeeds.
            in.close();
        } catch (Exception e) {
            // Wraps checked parser and IO errors as well as NumberFormatException from the
            // attribute parsing below.
            throw new RuntimeException(e);
        }
    }

    private void processPlants(Document doc) {
        NodeList elements = doc.getElementsByTagName("plant");
        for (int ii = 0; ii < elements.getLength(); ii++) {
            Element ele = (Element) elements.item(ii);
            PlantData pd = new PlantData();
            // Every attribute must hold a number. Example: count="12" xs="0" xe="50" y="3" zs="10"
            // ze="20" gives 12 plants over x 0..50 and z 10..20 at height 3.
            pd.count = Integer.valueOf(ele.getAttribute("count"));
            pd.xe = Float.valueOf(ele.getAttribute("xe"));
            pd.xs = Float.valueOf(ele.getAttribute("xs"));
            pd.y = Float.valueOf(ele.getAttribute("y"));
            pd.ze = Float.valueOf(ele.getAttribute("ze"));
            pd.zs = Float.valueOf(ele.getAttribute("zs"));

            plants.add(pd);
        }
    }

    private void processFlattening(Document doc) {
        NodeList elements = doc.getElementsByTagName("flatten");
        for (int ii = 0; ii < elements.getLength(); ii++) {
            Element ele = (Element) elements.item(ii);
            FlattenData fd = new FlattenData();
            // x, y and z form the target vector that flatten passes to the placer. xs..xe and
            // zs..ze bound the area.
            fd.x = Float.valueOf(ele.getAttribute("x"));
            fd.xs = Float.valueOf(ele.getAttribute("xs"));
            fd.xe = Float.valueOf(ele.getAttribute("xe"));
            fd.z = Float.valueOf(ele.getAttribute("z"));
            fd.zs = Float.valueOf(ele.getAttribute("zs"));
            fd.ze = Float.valueOf(ele.getAttribute("ze"));
            fd.y = Float.valueOf(ele.getAttribute("y"));
            flatten.add(fd);
        }
    }

    private void processFencing(Document doc) {
        NodeList fencingI = doc.getElementsByTagName("fencing");
        for (int ii = 0; ii < fencingI.getLength(); ii++) {
            Element fencing = (Element) fencingI.item(ii);
            // Any type other than "wall", in any letter case, becomes 1. Example: "Wall" gives 0
            // and "fence" gives 1. The fencing method turns 0 into walls and everything else into
            // a fence.
            int type = fencing.getAttribute("type").toLowerCase(Locale.GERMAN)
                .equals("wall") ? 0 : 1;
            FencingData fd = new FencingData();
            fd.type = type;
            // Only the first position element counts. If there is none, item(0) is null and the
            // next line throws.
            NodeList positions = fencing.getElementsByTagName("position");
            Element position = (Element) positions.item(0);
            fd.x = Float.valueOf(position.getAttribute("x"));
            // xd and zd are parsed as integers, unlike x and z. They become the last two arguments
            // of the Area built in fencing.
            fd.xd = Integer.valueOf(position.getAttribute("xd"));
            fd.z = Float.valueOf(position.getAttribute("z"));
            fd.zd = Integer.valueOf(position.getAttribute("zd"));
            // Entrance positions keep document order, and a fencing may have none.
            NodeList entrances = fencing.getElementsByTagName("entrance");
            for (int e = 0; e < entrances.getLength(); e++) {
                Element entrance = (Element) entrances.item(e);
                Integer ent = Integer.valueOf(entrance.getAttribute("pos"));
                fd.entrances.add(ent);
            }
            fencings.add(fd);
        }
    }

    /**
     * Debug dump to standard output of the type map, fencings and flattenings, using the
     * "/"-joined toString forms. Plant records are not printed.
     */
    public void print() {
        Iterator<Map.Entry<Type, List<TypeData>>> it = type2data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Type, List<TypeData>> entry = it.next();
            System.out.println(entry.getKey() + " :");
            Iterator<TypeData> its = entry.getValue().iterator();
            while (its.hasNext()) {
                System.out.println("\t" + its.next());
            }
        }
        Iterator<FencingData> it2 = fencings.iterator();
        while (it2.hasNext()) {
            System.out.println(it2.next());
        }
        Iterator<FlattenData> flat = flatten.iterator();
        while (flat.hasNext()) {
            System.out.println(flat.next());
        }
    }

    /**
     * Makes one populatePlants call per plant record. The box is flat in y. Example: xs=0, xe=50,
     * y=3, zs=10, ze=20 gives BoundingBox(0, 50, 3, 3, 10, 20).
     */
    protected void planting(Level level, AbstractGardener gardener) {
        Iterator<PlantData> its = plants.iterator();
        while (its.hasNext()) {
            PlantData pd = its.next();
            gardener.populatePlants(level.getShape(), level.getPlacer(),
                pd.count, new BoundingBox(pd.xs, pd.xe, pd.y, pd.y, pd.zs, pd.ze));
        }
    }

    @Override
    protected void place(Level level, AbstractReelEstate reelEstate, AbstractTreasury treasury,
                    AbstractGrabBag grabBag, AbstractDungeonMaster dungeonMaster) {
        try {
            // Handles one entry per type: all records of that type are placed together in a single
            // call per matching branch.
            Iterator<Map.Entry<Type, List<TypeData>>> it = type2data.entrySet().iterator();
            while (it.hasNext()) {
                boolean handled = false;
                Map.Entry<Type, List<TypeData>> entry = it.next();
                Type type = entry.getKey();

                // The three arrays run in parallel, one slot per record of this type, and
                // setLocation fills them from the entry.
                UniquePoint[] locations = new UniquePoint[entry.getValue().size()];
                ItemData[][] items = new ItemData[entry.getValue().size()][];
                int[] entities = new int[entry.getValue().size()];
                setLocation(entry, locations, items, entities);

                // Resolves the type's class name inside the entities package. An unknown name
                // throws ClassNotFoundException, which the catch below rethrows.
                Class clazz = Class.forName("com.threed.jpct.games.rpg.entities."
                    + type.clazz);

                // The checks do not exclude each other. A class that matches several branches, for
                // example one that is both deployable and a decoration, gets placed by each of
                // them.
                if (clazz.isAnnotationPresent(IsDeployable.class)) {
                    reelEstate.placeDeployables(level.getPlacer(), clazz, type.name, locations);
                    reelEstate.attachPosts(clazz);
                    handled = true;
                }

                if (clazz.isAnnotationPresent(IsDecoration.class)) {
                    reelEstate.placeDecorations(level.getPlacer(), locations, clazz);
                    handled = true;
                }

                if (clazz.equals(TombStone1.class) || clazz.equals(TombStone2.class) || clazz.equals(Crypt.class)) {
                    reelEstate.placeTombStones(level.getPlacer(), locations, clazz);
                    handled = true;
                }

                if (clazz.equals(Ruin.class) || clazz.equals(SmallRuin.class)) {
                    reelEstate.placeRuins(level.getPlacer(), locations, clazz);
                    handled = true;
                }

                // Chests are placed first and then filled, using the items and entities arrays
                // that line up with locations.
                if (clazz.equals(Chest.class)) {
                    treasury.placeTreasureChests(level.getPlacer(), "chest",
                        locations, level.getEntitySource(), level.isDungeon());
                    treasury.fillTreasureChests(level, items, entities);
                    handled = true;
                }

                // Bags are filled from items only; the entities array is not used here.
                if (clazz.equals(Bag.class)) {
                    grabBag.placeBags(level.getPlacer(), "bag", locations, level.getEntitySource(), level.isDungeon());
                    grabBag.fillBags(level, items);
                    handled = true;
                }

                if (clazz.equals(DungeonEntrance.class)) {
                    dungeonMaster.placeEntrances(level.getPlacer(), "dungeon_entrance", locations);
                    handled = true;
                }

                // A class that matches no branch stops the whole loop, so the remaining types are
                // not placed.
                if (!handled) {
                    throw new RuntimeException("Don't know how to handle: " + clazz);
                }
            }
            // Runs once after every type has been placed, on the entities collected by reelEstate.
            readEntityData(reelEstate.getEntities());
        } catch (Exception e) {
            // The trace is printed before wrapping, so the failure shows on standard error even if
            // a caller swallows the rethrown exception.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Each fencing record becomes a single-element Area array plus its entrance positions copied
     * into an int array in list order.
     */
    protected void fencing(Level level, AbstractCorral corral) {
        Iterator<FencingData> it2 = fencings.iterator();
        while (it2.hasNext()) {
            FencingData fd = it2.next();
            Area[] areas = new Area[1];
            areas[0] = new Area(new Point(fd.x, fd.z), fd.xd, fd.zd);
            int[] entrances = new int[fd.entrances.size()];
            int e = 0;
            Iterator<Integer> its = fd.entrances.iterator();
            while (its.hasNext()) {
                entrances[e] = its.next();
                e++;
            }

            // Type 0 comes from a "wall" attribute; every other value places a fence.
            if (fd.type == 0) {
                corral.placeWalls(level.getPlacer(), areas, entrances);
            } else {
                corral.placeFence(level.getPlacer(), areas, entrances);
            }
        }
    }

    /**
     * Flattens a box that is flat at fb.y over the xs..xe by zs..ze area toward the point (x, y,
     * z), one call per record.
     */
    protected void flatten(Level level) {
        Iterator<FlattenData> it = flatten.iterator();
        while (it.hasNext()) {
            FlattenData fb = it.next();
            BoundingBox box = new BoundingBox(fb.xs, fb.xe, fb.y, fb.y, fb.zs,
                fb.ze);
            level.getPlacer().flatten(box, new SimpleVector(fb.x, fb.y, fb.z));
        }
    }

    /**
     * Subclasses decide which of planting, place, fencing and flatten to call, and in what order.
     */
    @Override
    public abstract void process(Level level, AbstractCorral corral, AbstractGardener gardener,
                    AbstractReelEstate reelEstate, AbstractTreasury treasury, AbstractGrabBag grabBag,
                    AbstractDungeonMaster dungeonMaster, AbstractMonsterLair monsterLair,
                    AbstractGoldMine goldMine);

    /**
     * Holds one fencing element: type 0 for walls or 1 otherwise, its first position, and its
     * entrance positions. toString joins these with "/".
     */
    private static class FencingData {
        int type;

        float x, z;

        int xd, zd;

        List<Integer> entrances = new ArrayList<Integer>();

        @Override
        public String toString() {
            String ret = type + "/" + x + "/" + z + "/" + xd + "/" + zd;
            Iterator<Integer> it = entrances.iterator();
            while (it.hasNext()) {
                ret += "/" + it.next();
            }
            return ret;
        }
    }

    /**
     * Holds one flatten element's target point and bounds, as parsed.
     */
    private static class FlattenData {
        float x, xs, xe, z, zs, ze, y;

        @Override
        public String toString() {
            return x + "/" + xs + "/" + xe + "/" + z + "/" + zs + "/" + ze + "/" + y;
        }
    }

    /**
     * Holds one plant element's count, x/z bounds and the single height used for both box y
     * limits.
     */
    private static class PlantData {
        int count;

        float xs, xe, zs, ze, y;

        @Override
        public String toString() {

            return count + "/" + xs + "/" + xe + "/" + zs + "/" + ze + "/" + y;
        }
    }
}
