package com.threed.jpct.games.rpg.sound;

/**
 * MuteMode defines how the sounds/musics should be muted. This can either be
 * done by
 * 
 * BY_PAUSE pausing the player. 
 * BY_STOP stopping the player
 * BY_SILENCE by simply changing the volume to 0
 */
public enum MuteMode {
	
	BY_PAUSE,
	BY_STOP,
	/**
	 * The player keeps running, so the track advances while it is silent.
	 */
	BY_SILENCE;
	
}
