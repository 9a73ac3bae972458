/*
 * Registers the "nugget" blueprint with the given view manager when constructed.
 */
package com.threed.jpct.games.rpg;

public class GoldMine extends AbstractGoldMine {
		
		public GoldMine(ViewManager terrainManager) {
			terrainManager.addBlueprint("nugget", getBlueprint("nugget"));
		}
		
}
