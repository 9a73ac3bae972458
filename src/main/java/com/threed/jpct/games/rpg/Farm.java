/*
 * Farm that only passes its view manager on to AbstractFarm's constructor.
 */
package com.threed.jpct.games.rpg;

public class Farm extends AbstractFarm {
		
		// Constructor
		public Farm(ViewManager terrainManager) {
			super(terrainManager);			
		}
		
}
