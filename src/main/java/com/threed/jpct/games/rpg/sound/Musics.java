/*
 * Holds the asset paths of the music tracks and a process-wide record of which one is current.
 * Nothing here plays audio; callers report the track they started through setCurrentMusic, and the
 * query methods compare that record to the known paths.
 */
package com.threed.jpct.games.rpg.sound;

import com.threed.jpct.Logger;

public class Musics {

	public static final String MENU = "music/Lord-of-the-Land.mp3";

	public static final String WILDERNESS = "music/Yesterbreeze.mp3";

	public static final String TOWN = "music/Teller-of-the-Tales.mp3";

	public static final String TAVERN = "music/Tavern.ogg";

	public static final String INHOUSE = "music/the_field_of_dreams.mp3";

	public static final String BATTLE = "music/Dangerous.mp3";

	public static final String DUNGEON = "music/Dama-May.mp3";

	public static final String FINAL_BATTLE = "music/Static-Motion.mp3";

	public static final String CREDITS = "music/Swimmey-Texture.mp3";

	/**
	 * Static and null until the first setCurrentMusic call.
	 */
	private static String currentlyPlaying = null;

	public static void setCurrentMusic(String type) {
		Logger.log("Current music is " + type);
		currentlyPlaying = type;
	}

	public static String getCurrentMusic() {
		return currentlyPlaying;
	}

	/**
	 * Compared by equals against the path, so any equal string counts; null yields false.
	 */
	public static boolean playsBattleMusic() {
		if (currentlyPlaying != null) {
			return currentlyPlaying.equals(BATTLE);
		}
		return false;
	}

	public static boolean playsCityMusic() {
		if (currentlyPlaying != null) {
			return currentlyPlaying.equals(TOWN);
		}
		return false;
	}

}
