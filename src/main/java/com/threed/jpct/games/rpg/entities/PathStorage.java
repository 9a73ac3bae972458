/*
 * Keeps a static, name-keyed copy of each NPC's persistent target list so that the path can later
 * be put back onto an NPC. registerPath stores a new list copied from the NPC's targets, so later
 * edits to the NPC's own list leave the stored path unchanged. Registering the same name again
 * replaces the earlier path.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the paths of npcs by name, so that they can be reassigned later.
 */
public class PathStorage {

    private static Map<String, ArrayList<SimpleVector>> paths = new HashMap<String, ArrayList<SimpleVector>>();


    public static void registerPath(Npc npc) {
        paths.put(npc.getName(), new ArrayList<SimpleVector>(npc.getPersistentTargets()));
    }

    public static void reassignPath(Npc npc) {
        // For a name that was never registered this is null, and null is what gets passed on.
        ArrayList<SimpleVector> origin = paths.get(npc.getName());
        // The stored list itself is handed over, so repeated reassignments under one name share
        // that list.
        npc.setPersistentTargets(origin);
        // Fast mode is switched on only when the NPC ends up with a non-null path.
        if (npc.getPersistentTargets() != null) {
            npc.setFastMode(true);
            Logger.log("Reassigned path to " + npc.getName());
        }
    }
}
