/*
 * Parses level XML into lists of NPCs, doors, levers, typed entity locations and messages, then
 * turns the NPC entries into live Npc objects through a monster lair. The process methods read a
 * DOM document and either append to the shared protected fields or return a list (portals).
 * populate consumes the npcs list and empties it, so processNpcs must run before it. type2data and
 * usedIds build up across processTypes calls until clear resets them. addEntityData loads an
 * optional per-entity file and, for Deployable entities, builds one hidden NPC through
 * populateIndoor without touching the shared npcs list.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractDungeonMaster;
import com.threed.jpct.games.rpg.AbstractGrabBag;
import com.threed.jpct.games.rpg.AbstractMonsterLair;
import com.threed.jpct.games.rpg.AbstractReelEstate;
import com.threed.jpct.games.rpg.AbstractTreasury;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.Level;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.MessageData;
import com.threed.jpct.games.rpg.Placer;
import com.threed.jpct.games.rpg.astar.movement.MovementGraph;
import com.threed.jpct.games.rpg.astar.movement.Position;
import com.threed.jpct.games.rpg.entities.AttachableEntity;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.EntityData;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemData;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.PathStorage;
import com.threed.jpct.games.rpg.entities.dungeon.PortalData;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.LanguageSupport;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.UniquePoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A general class for parsing level data xml files.
 */

abstract public class XmlReaderBase {

    /**
     * NPC entries from processNpcs, waiting to be turned into Npc objects by populate, which
     * empties the list afterwards.
     */
    protected List<NpcData> npcs = new ArrayList<NpcData>();

    protected List<DoorData> doors = new ArrayList<DoorData>();

    protected List<LeverData> levers = new ArrayList<LeverData>();

    /**
     * Entity locations grouped by name/class pair. Type equality makes repeated type elements with
     * the same pair share one list.
     */
    protected Map<Type, List<TypeData>> type2data = new HashMap<Type, List<TypeData>>();

    /**
     * One entry for each typed entity that has a non-empty message attribute, placed at that
     * entity's x/z.
     */
    protected List<MessageData> messages = new ArrayList<MessageData>();

    /**
     * Explicit entity ids seen so far by processTypes, used to reject duplicates. It is reset only
     * by clear.
     */
    private Set<Integer> usedIds = new HashSet<Integer>();

    public XmlReaderBase() {
    }

    /**
     * Replaces every collection with a new empty one rather than clearing it, so lists handed out
     * earlier keep their contents.
     */
    public void clear() {
        npcs = new ArrayList<NpcData>();
        doors = new ArrayList<DoorData>();
        levers = new ArrayList<LeverData>();
        type2data = new HashMap<Type, List<TypeData>>();
        usedIds = new HashSet<Integer>();
        messages = new ArrayList<MessageData>();
    }

    /**
     * Each door needs numeric pos and locked attributes. A missing attribute reads as an empty
     * string, and Integer.parseInt then throws NumberFormatException.
     */
    protected void processDoors(Document document) {
        NodeList doors = document.getElementsByTagName("door");
        for (int i = 0; i < doors.getLength(); i++) {
            Element door = (Element) doors.item(i);
            String pos = door.getAttribute("pos");
            String lockedBy = door.getAttribute("locked");
            DoorData dd = new DoorData();
            dd.lockedBy = Integer.parseInt(lockedBy);
            dd.pos = Integer.parseInt(pos);
            this.doors.add(dd);
        }
    }

    /**
     * The toggles attribute is a colon-separated id list, trimmed piece by piece, so "3: 7" gives
     * [3, 7]. An empty or missing attribute makes Integer.valueOf("") throw.
     */
    protected void processLevers(Document document) {
        NodeList levers = document.getElementsByTagName("lever");
        for (int i = 0; i < levers.getLength(); i++) {
            Element lever = (Element) levers.item(i);
            String pos = lever.getAttribute("pos");
            String toggles = lever.getAttribute("toggles");
            LeverData ld = new LeverData();
            ld.pos = Integer.parseInt(pos);
            String[] pieces = toggles.split(":");
            for (String piece : pieces) {
                ld.toggles.add(Integer.valueOf(piece.trim()));
            }
            this.levers.add(ld);
        }
    }

    /**
     * Unlike doors and levers, portals are returned in a fresh list and not stored on the reader.
     */
    protected List<PortalData> processPortals(Document document) {
        NodeList portals = document.getElementsByTagName("portal");
        List<PortalData> pds = new ArrayList<PortalData>();
        for (int i = 0; i < portals.getLength(); i++) {
            Element portal = (Element) portals.item(i);
            String pos = portal.getAttribute("pos");
            String target = portal.getAttribute("destination");
            String x = portal.getAttribute("x");
            String z = portal.getAttribute("z");

            PortalData pd = new PortalData();
            pd.pos = Integer.parseInt(pos);
            pd.destination = Integer.parseInt(target);
            pd.x = Float.parseFloat(x);
            pd.z = Float.parseFloat(z);

            pds.add(pd);
        }
        return pds;
    }

    /**
     * Fills the shared npcs field that populate reads later.
     */
    protected void processNpcs(Document document) {
        processNpcs(document, npcs);
    }

    protected void processNpcs(Document document, List<NpcData> npcs) {
        // The target list is emptied first, so each call replaces earlier results instead of
        // adding to them.
        npcs.clear();
        NodeList npcNodes = document.getElementsByTagName("npc");
        for (int i = 0; i < npcNodes.getLength(); i++) {
            Element npcElement = (Element) npcNodes.item(i);

            String clazz = npcElement.getAttribute("class");
            // A class attribute of "xxx", in any letter case, is replaced by Cobra before the
            // class is resolved later.
            if (clazz.equalsIgnoreCase("xxx") == true) {
                clazz = "Cobra";
            }
            NpcData nd = new NpcData();
            nd.clazz = clazz;

            String attachment = npcElement.getAttribute("attachment");
            // DOM getAttribute returns an empty string for a missing attribute, so the length
            // check is what leaves attachment null when it is absent.
            if (attachment != null && attachment.length() > 0) {
                nd.attachment = attachment;
            }

            String name = npcElement.getAttribute("name");
            nd.name = name;

            // Boolean.parseBoolean yields true only for "true" in any case, so a missing or
            // misspelled value means false.
            boolean path = Boolean.parseBoolean(npcElement.getAttribute("path"));
            nd.path = path;

            boolean evil = Boolean.parseBoolean(npcElement.getAttribute("evil"));
            nd.evil = evil;

            // getElementsByTagName searches every descendant, so name elements anywhere inside the
            // npc count. The language id picks the slot in displayNames, and a later name for the
            // same language overwrites an earlier one.
            NodeList displayNames = npcElement.getElementsByTagName("name");
            for (int dn = 0; dn < displayNames.getLength(); dn++) {
                Element displayName = (Element) displayNames.item(dn);
                String language = displayName.getAttribute("language");
                int indexFor = LanguageSupport.getLanguageId(language);
                nd.displayNames[indexFor] = displayName.getTextContent();
                Logger.log("NPC " + nd.name + " has display name: " + nd.displayNames[indexFor]);
            }

            String shop = npcElement.getAttribute("shop");
            if (shop != null && shop.length() > 0) {
                nd.shopType = Integer.parseInt(shop);
            }

            // Only the first position element is used, and it is required: without one, item(0) is
            // null and the attribute reads fail.
            Element position = (Element) npcElement.getElementsByTagName("position").item(0);
            nd.x = Float.valueOf(position.getAttribute("x"));
            nd.z = Float.valueOf(position.getAttribute("z"));

            // A missing range leaves the NpcData default, and populate applies a range only when
            // it is nonzero.
            String range = position.getAttribute("range");
            if (range != null && range.length() > 0) {
                nd.range = Float.valueOf(range);
            }

            // Offset defaults to 0 when absent.
            String offset = position.getAttribute("offset");
            if (offset == null || offset.length() == 0) {
                offset = "0";
            }
            nd.offset = Float.valueOf(offset);

            // Graph nodes are stored in document order. populate treats the first one as the root
            // of the movement graph.
            NodeList nodes = npcElement.getElementsByTagName("node");
            for (int n = 0; n < nodes.getLength(); n++) {
                Element node = (Element) nodes.item(n);
                // Every node must sit directly inside a graph element. Otherwise parsing stops
                // with an exception.
                if (node.getParentNode().getNodeName().equals("graph") == false) {
                    throw new RuntimeException("<node> has to be part of <graph>!");
                }

                String id = node.getAttribute("id");
                float x = Float.valueOf(node.getAttribute("x"));
                float z = Float.valueOf(node.getAttribute("z"));

                NodeData nodeData = new NodeData();
                nodeData.id = id;
                nodeData.x = x;
                nodeData.z = z;
                nd.nodes.add(nodeData);

                // Child ids are kept as strings and resolved to positions only in populate, so a
                // node may name a node that appears later in the file.
                NodeList children = node.getElementsByTagName("child");
                for (int c = 0; c < children.getLength(); c++) {
                    Element child = (Element) children.item(c);
                    String childId = child.getAttribute("id");
                    nodeData.children.add(childId);
                }
            }

            // processItems also searches all descendants, so item elements anywhere under the npc
            // element, including inside nested elements, go to this NPC.
            processItems(npcElement, nd);
            npcs.add(nd);
        }
    }

    /**
     * Looks up extra XML data for each entity in the list, in list order.
     */
    protected void readEntityData(FastList<? extends Entity> all) {
        for (int i = 0; i < all.size(); i++) {
            Entity entity = all.get(i);
            addEntityData(entity);
        }
    }

    protected void addEntityData(Entity entity) {
        int id = entity.getId();
        // Only ids from 1 to 99999 have data files. Anything else returns at once without logging.
        if (id <= 0 || id >= 100000) {
            return;
        }

        InputStream is;
        try {
            is = ManagerProvider.getManager(ContentManager.class).getXmlStream("entities/entity_" + id + ".xml");
        } catch (Throwable e) {
            Logger.log("No additional data found for entity " + id);
            return;
        }

        if (is == null) {
            Logger.log("No additional data found for entity " + id);
        } else {
            Logger.log("Reading additional data for entity " + id);

            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = builder.parse(is);

                EntityData data = new EntityData();

                NodeList names = document.getElementsByTagName("name");
                for (int i = 0; i < names.getLength(); i++) {
                    Element name = (Element) names.item(i);
                    // Only name elements whose direct parent is a data element (any case) become
                    // entity names. Names nested under npc elements are left for processNpcs.
                    if (name.getParentNode().getNodeName().equalsIgnoreCase("data") == true) {
                        String language = name.getAttribute("language");
                        data.setName(name.getTextContent(), language);
                    }
                }

                entity.setEntityData(data);

                // Hidden NPCs are parsed into a local list, so the shared npcs list used by
                // populate stays untouched. populateIndoor allows at most one and returns null for
                // none.
                if (entity instanceof Deployable) {
                    List<NpcData> hiddenNpcData = new ArrayList<NpcData>();
                    processNpcs(document, hiddenNpcData);
                    Npc hiddenNpc = populateIndoor(hiddenNpcData);
                    ((Deployable) entity).setNpc(hiddenNpc);

                    // Every locked element is applied in turn, so with several of them the last
                    // one's npc attribute wins.
                    NodeList names2 = document.getElementsByTagName("locked");
                    for (int i = 0; i < names2.getLength(); i++) {
                        Element name = (Element) names2.item(i);
                        String npc = name.getAttribute("npc");
                        ((Deployable) entity).setLookedByNpc(npc.trim());
                    }
                }

                // The stream is closed only when parsing succeeds. On an exception it is left open
                // and the error is rethrown wrapped.
                is.close();
            } catch (Exception e) {
                Logger.log("Failed to read xml!");
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Each type element's entity children become TypeData records under a name/class key. Locked,
     * id, rad, location_target and item data are parsed here, and messages are collected along the
     * way.
     */
    protected void processTypes(Document document) {
        NodeList types = document.getElementsByTagName("type");
        for (int i = 0; i < types.getLength(); i++) {
            Element type = (Element) types.item(i);
            String instance = type.getAttribute("class");
            String name = type.getAttribute("name");

            // With no name attribute, the class lowercased under German locale rules is used as
            // the name.
            if (name == null || name.length() == 0) {
                name = instance.toLowerCase(Locale.GERMAN);
            }

            Type ty = new Type(name, instance);
            // Type has value equality, so a second type element with the same name and class adds
            // to the existing list.
            List<TypeData> locations = type2data.get(ty);
            if (locations == null) {
                locations = new ArrayList<TypeData>();
                type2data.put(ty, locations);
            }

            NodeList entities = type.getElementsByTagName("entity");
            for (int e = 0; e < entities.getLength(); e++) {
                Element entity = (Element) entities.item(e);

                TypeData data = new TypeData();
                data.x = Float.valueOf(entity.getAttribute("x"));
                data.z = Float.valueOf(entity.getAttribute("z"));
                data.rad = 0;

                String message = entity.getAttribute("message");
                String lockedBy = entity.getAttribute("locked");
                String sId = entity.getAttribute("id");
                String sFlatten = entity.getAttribute("flatten");
                // flatten is true unless the attribute is exactly "false" in some case. A missing
                // attribute reads as "" and so gives true.
                boolean flatten = sFlatten == null || sFlatten.equalsIgnoreCase("false") == false;
                String targetId = entity.getAttribute("location_target");

                // Id 0 means no explicit id. An explicit id must be nonzero and unseen since the
                // last clear, otherwise parsing throws.
                int id = 0;
                if (sId != null && sId.length() > 0) {
                    id = Integer.parseInt(sId);
                    if (usedIds.contains(id) == true || id == 0) {
                        throw new RuntimeException("ID " + id + " not unique!");
                    }
                    usedIds.add(id);
                }

                // -1 marks that no location target was given.
                int targetIdInt = -1;
                if (targetId != null && targetId.length() > 0) {
                    targetIdInt = Integer.parseInt(targetId);
                }

                String rad = entity.getAttribute("rad");
                if (rad != null && rad.length() > 0) {
                    data.rad = Float.parseFloat(rad);
                }

                if (lockedBy != null && lockedBy.length() > 0) {
                    data.lockedBy = Integer.parseInt(lockedBy);
                }

                data.id = id;
                data.locationTarget = targetIdInt;
                data.flatten = flatten;
                processItems(entity, data);
                locations.add(data);

                if (message != null && message.isEmpty() == false) {
                    MessageData md = new MessageData();
                    md.setMessage(message);
                    md.setX(data.x);
                    md.setZ(data.z);
                    messages.add(md);
                }
            }
        }
    }

    /**
     * Adds one item entry per item element below the given node, searching all descendants. The
     * literal id "gold" maps to 55, sub_id defaults to 0 and count to 1, so <item id="gold"
     * count="20"/> becomes addItem(55, 0, 20).
     */
    protected void processItems(Element node, ItemHolderData data) {
        NodeList items = node.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {

            Element item = (Element) items.item(i);
            String sId = item.getAttribute("id");
            if (sId.equalsIgnoreCase("gold")) {
                sId = "55";
            }
            int id = Integer.parseInt(sId);
            String subId = item.getAttribute("sub_id");
            int sub = subId != null && subId.length() > 0 ? Integer.parseInt(subId) : 0;

            String count = item.getAttribute("count");
            int countInt = count != null && count.length() > 0 ? Integer.parseInt(count) : 1;

            data.addItem(id, sub, countInt);

        }
    }

    /**
     * Builds at most one NPC for a house from the given entries. A list of two or more throws, and
     * an empty list returns null.
     */
    protected Npc populateIndoor(List<NpcData> npcData) {
        if (npcData.size() > 1) {
            throw new RuntimeException("House is overcrowded!");
        }
        for (NpcData nd : npcData) {
            try {
                Class<?> clazz;
                // The class name is resolved inside the entities package. Failing to instantiate
                // it is logged and yields null, while any later failure is rethrown wrapped.
                clazz = Class.forName("com.threed.jpct.games.rpg.entities." + nd.clazz);
                Npc npc;
                try {
                    npc = (Npc) clazz.newInstance();
                } catch (Exception e) {
                    Logger.log(e);
                    return null;
                }
                npc.register(nd.name);
                npc.setDisplayNames(nd.displayNames);
                npc.setEvil(nd.evil);

                // A range of 0 keeps the NPC's own default range.
                if (nd.range != 0) {
                    npc.setRange(nd.range);
                }

                if (nd.attachment != null) {
                    String element = nd.attachment;
                    npc.addChildEntity(new AttachableEntity(element, npc));
                }

                // Both branches add items as shop items, with count only. Only NPCs with a
                // positive shop type also get the shop type set.
                if (nd.shopType > 0) {
                    if (nd.items != null) {
                        for (ItemData item : nd.items) {
                            Item it = ItemBlueprints.getShopItem(item.id);
                            it.setCount(item.count);
                            npc.addItem(it);
                        }
                    }
                    npc.setShopType(nd.shopType);
                } else {
                    if (nd.items != null) {
                        for (ItemData item : nd.items) {
                            Item it = ItemBlueprints.getShopItem(item.id);
                            it.setCount(item.count);
                            npc.addItem(it);
                        }
                    }
                }

                // Called after every item has been added.
                npc.cloneItems();
                return npc;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Turns each pending NpcData into a placed Npc. Entries with graph nodes become townspeople
     * that follow a movement graph, and the others become monsters. Then items, shop type and
     * entity source are applied, and the level receives the monsters' total experience.
     */
    protected void populate(Level lvl, AbstractMonsterLair lair) {
        Placer placer = lvl != null ? lvl.getPlacer() : null;

        int xp = 0;
        for (NpcData nd : npcs) {
            Npc npc;

            // Two passes are needed: the first makes one Position per node and indexes it by id,
            // and the second links children, so forward references work. For nodes a and b where a
            // lists child b, a.addChild(b) is called.
            if (nd.nodes.size() > 0) {
                List<Position> guide = new ArrayList<Position>();
                Map<String, Position> id2position = new HashMap<String, Position>();

                for (NodeData nodeData : nd.nodes) {
                    Position pos = new Position(nodeData.x, nodeData.z);
                    guide.add(pos);
                    id2position.put(nodeData.id, pos);
                }

                for (NodeData nodeData : nd.nodes) {
                    Position pos = id2position.get(nodeData.id);
                    for (String cd : nodeData.children) {
                        Position child = id2position.get(cd);
                        if (child == null) {
                            // A child id that names no node in this NPC's graph aborts loading.
                            throw new RuntimeException("Unknown node id: " + cd);
                        }
                        pos.addChild(child);
                    }
                }

                try {
                    Class clazz;
                    clazz = Class.forName("com.threed.jpct.games.rpg.entities." + nd.clazz);
                    // The graph is rooted at the first node read. Townspeople get no range, no
                    // path and no experience added.
                    npc = lair.placeTownspeople(placer, clazz, new Point(nd.x, nd.z), new MovementGraph(guide.get(0)), nd.offset, nd.name);
                    npc.register(nd.name);
                    npc.setDisplayNames(nd.displayNames);
                    npc.setEvil(nd.evil);

                    if (nd.attachment != null) {
                        String element = nd.attachment;
                        AttachableEntity entity = new AttachableEntity(element, npc);
                        npc.addChildEntity(entity);
                        lair.addEntity(entity);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {

                try {
                    // Monsters are placed with the level's dungeon flag. An attachment gets the
                    // level's entity source before it is added to the lair.
                    npc = lair.placeMonster(placer, (Class) Class.forName("com.threed.jpct.games.rpg.entities." + nd.clazz),
                            new Point(nd.x, nd.z), nd.name, lvl.isDungeon());
                    npc.register(nd.name);
                    npc.setDisplayNames(nd.displayNames);
                    npc.setEvil(nd.evil);

                    if (nd.range != 0) {
                        npc.setRange(nd.range);
                    }

                    if (nd.attachment != null) {
                        AttachableEntity entity = new AttachableEntity(nd.attachment, npc);
                        npc.addChildEntity(entity);
                        entity.setSource(lvl.getEntitySource());
                        lair.addEntity(entity);
                    }

                    // A path that fails to load comes back as null and is still passed to
                    // setPersistentTargets.
                    if (nd.path == true) {
                        List<SimpleVector> path = readPath(nd.name);
                        npc.setPersistentTargets(path);
                        PathStorage.registerPath(npc);
                    }

                    // Only monsters add to the experience total that is later stored on the level.
                    xp += npc.getExperience();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            if (nd.items != null) {
                for (ItemData item : nd.items) {
                    // Unlike populateIndoor, items here come from the regular blueprints with sub
                    // id and modifier. Gold items (id 55) also raise the level's total gold by
                    // their count.
                    Item it = ItemBlueprints.getItem(item.id, item.subId);
                    it.modify(item.modifier);
                    it.setCount(item.count);
                    if (it.getId() == 55) {
                        lvl.addTotalGold(item.count);
                    }
                    npc.addItem(it);
                }
            }

            if (nd.shopType > 0) {
                npc.setShopType(nd.shopType);
            }

            npc.setSource(lvl.getEntitySource());
        }

        Logger.log("NPCs in level " + lvl.getId() + " will provide " + xp + "xp!");
        lvl.setTotalExperience(xp);

        // Emptied so a later populate call does not place the same NPCs again.
        npcs.clear();

    }

    /**
     * Reads paths/<name>.xml into a list of vectors. Null is returned when the file is missing or
     * unreadable, so callers get null instead of an empty list.
     */
    private List<SimpleVector> readPath(String name) {
        List<SimpleVector> path = new ArrayList<SimpleVector>();

        InputStream is;
        try {
            is = ManagerProvider.getManager(ContentManager.class).getXmlStream("paths/" + name + ".xml");
        } catch (Throwable e) {
            Logger.log("No path data found for entity " + name);
            return null;
        }

        if (is == null) {
            Logger.log("No path data found for entity " + name);
            return null;
        } else {
            Logger.log("Reading path data for entity " + name);

            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document document = builder.parse(is);

                NodeList nodes = document.getElementsByTagName("node");

                // A path node is stored every 5-th node!
                for (int i = 0; i < nodes.getLength(); i += 5) {
                    // Indices 0, 5, 10, … are read, so 12 node elements give 3 path points.
                    Element node = (Element) nodes.item(i);
                    path.add(parseVector(node.getAttribute("position")));
                }
                Logger.log("Path read with " + path.size() + " nodes!");
                is.close();
                return path;
            } catch (Throwable e) {
                Logger.log("Failed to read path data found for entity " + name);
                return null;
            }
        }
    }

    /**
     * Fills the caller's parallel arrays in the order of the entry's list, so slot i of each array
     * belongs to the i-th location. The arrays must be at least that long. Slots with no items or
     * no lock are left as they were.
     */
    protected void setLocation(Map.Entry<Type, List<TypeData>> entry, UniquePoint[] uniquePoints, ItemData[][] itemData, int[] lockedBy) {
        int i = 0;
        for (TypeData data : entry.getValue()) {
            UniquePoint point = new UniquePoint(data.x, data.z, data.rad, data.id, data.locationTarget, data.flatten);
            if (data.items != null) {
                itemData[i] = data.items.toArray(new ItemData[data.items.size()]);
            }
            // A lockedBy of 0 means unlocked.
            if (data.lockedBy != 0) {
                lockedBy[i] = data.lockedBy;
            }
            uniquePoints[i++] = point;
        }
    }

    /**
     * Accepts text such as "(1, 2.5, 3)": the brackets are removed, the text is split at commas
     * and each part is trimmed, giving SimpleVector(1, 2.5, 3). Null or empty text gives null, and
     * fewer than three parts throws.
     */
    protected SimpleVector parseVector(String vec) {
        if (vec == null || vec.length() == 0) {
            return null;
        }
        vec = vec.replace("(", "").replace(")", "");
        String[] parts = vec.split(",");
        SimpleVector sv = new SimpleVector(getFloat(parts[0]), getFloat(parts[1]), getFloat(parts[2]));
        return sv;
    }

    protected float getFloat(String num) {
        return Float.parseFloat(num.trim());
    }

    /**
     * Implemented by subclasses to place parsed content into the level through the given managers.
     */
    abstract protected void place(Level lvl, AbstractReelEstate houses, AbstractTreasury cubbyholes, AbstractGrabBag spawnpoints,
            AbstractDungeonMaster dungeonMaster);

    /**
     * Key for type2data. equals and hashCode both use name and class, so equal keys hash alike,
     * and neither field may be null.
     */
    static protected class Type {

        String name;
        String clazz;

        public Type(String name, String clazz) {
            this.name = name;
            this.clazz = clazz;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Type) {
                Type type = (Type) obj;
                if (name.equals(type.name) && clazz.equals(type.clazz)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return name.hashCode() + clazz.hashCode();
        }

        public String toString() {
            return name + "/" + clazz;
        }

    }

    /**
     * One placed instance of a type. rad stays 0, lockedBy 0 and locationTarget -1 unless the
     * entity element gives them, and flatten defaults to true.
     */
    static protected class TypeData extends ItemHolderData {
        float x;
        float z;
        float rad;
        int id;
        int lockedBy;
        int locationTarget;
        boolean flatten = true;

        @Override
        public String toString() {
            return x + "/" + z + "/" + rad;
        }

    }

    /**
     * Door at a position, with the id that locks it.
     */
    static protected class DoorData {

        int lockedBy;
        int pos;

        @Override
        public String toString() {
            return pos + "/" + lockedBy;
        }
    }

    /**
     * Lever at a position and the ids it toggles, in attribute order.
     */
    static protected class LeverData {

        int pos;
        List<Integer> toggles = new ArrayList<Integer>();

        @Override
        public String toString() {
            return pos + "/" + Arrays.toString(toggles.toArray());
        }
    }

}
