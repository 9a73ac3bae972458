/*
 * Maps a two-letter language code, ignoring case, to an index from 0 to 4, and throws for any
 * other code.
 */
package com.threed.jpct.games.rpg.util;

public class LanguageSupport {
	
	public static int getLanguageId(String str) {
		 
		if (str.equalsIgnoreCase("de")) {
			return 0;
		}
		else if (str.equalsIgnoreCase("en")) {
			return 1;			
		}
		else if (str.equalsIgnoreCase("ru")) {
			return 2;			
		}
		else if (str.equalsIgnoreCase("tr")) {
			return 3;			
		}
		else if (str.equalsIgnoreCase("br")) {
			return 4;			
		}
		else {
			throw new RuntimeException("Unsupported language: "+str);
		}
		
	}
	
	/**
	 * Equals the number of codes accepted above, so valid ids run from 0 to this value minus one.
	 */
	public static int getLanguageCount() {
		return 5;
	}
		
}
