/*
 * Fixed list of named map locations with their world positions, built once in the static
 * initializer. getLocations returns the shared list itself rather than a copy, so any change made
 * through it is seen by every caller.
 */
package com.threed.jpct.games.rpg.map;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;

public class MapTargets {

	private static List<MapLocation> locations = new ArrayList<MapLocation>();

	static {
		// The ArrayList keeps insertion order, so callers see the locations in the order they are
		// added here.
		locations.add(new MapLocation("kospan", new SimpleVector(15997, -900,
				5425)));
		locations.add(new MapLocation("southeast", new SimpleVector(32796, -630,
				4450)));
		locations.add(new MapLocation("monastery", new SimpleVector(28664, -890,
				13550)));
		locations.add(new MapLocation("northeast", new SimpleVector(29463, -470,
				34248)));
		locations.add(new MapLocation("source", new SimpleVector(24579, -250,
				32227)));
		locations.add(new MapLocation("dandall", new SimpleVector(22997, -1130,
				26045)));
		locations.add(new MapLocation("graveyard", new SimpleVector(14185,
				-1850, 32310)));
		locations.add(new MapLocation("lapolin", new SimpleVector(5412, -650,
				30731)));
		locations.add(new MapLocation("castle", new SimpleVector(8414, -830,
				19444)));
	}

	public static List<MapLocation> getLocations() {
		return locations;
	}

}
