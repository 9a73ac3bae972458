/*
 * Graveyard part using the crypt view, with no behaviour of its own.
 */
package com.threed.jpct.games.rpg.entities;

public class Crypt extends GraveYardPart {

	public Crypt() {
		super("crypt");	
	}

}
