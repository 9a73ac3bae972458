package com.threed.jpct.games.rpg.entities;

/**
 * Used to align modellers and programmers about what color index to use for special render effects
 * in jPCT...
 */
public class ColorIndexModifier {		

	public static String getModifiedName(String name) {
					  		
		// Only this one name gets the modified variant, and every other name passes through
		// unchanged.
		if (name.equals("Sianor")) return "Lsianor";
		else return name;
		
	}
				
}
