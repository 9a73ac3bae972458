/*
 * Keeps one static SoundManager, set by injectSoundManager, and plays a fixed sound on each
 * giveFeedback call; until a manager is injected, giveFeedback does nothing.
 */
package com.threed.jpct.games.rpg.ui;

import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.rpg.sound.SoundManager;

public class Feedbacker {

	private static SoundManager soundManager;
	
	public static void injectSoundManager(SoundManager sm) {
		soundManager = sm;
	}
	
	public static void giveFeedback(GUIComponent source) {
		if (soundManager != null) {
			soundManager.play(80, 0.1f, false, 1.0f, true);
		}
	}

}
