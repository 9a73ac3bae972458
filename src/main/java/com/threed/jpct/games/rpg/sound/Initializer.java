/*
 * Starts a background thread that plays each sound index of a SoundManager once at volume zero, so
 * the caller returns at once while the samples are warmed.
 */
package com.threed.jpct.games.rpg.sound;

import com.threed.jpct.Logger;

import java.util.Set;

public class Initializer {
	
	public static void prewarm(final SoundManager sm) {
		Thread t = new Thread() {
			public void run() {
				int max = sm.size();
				long now = System.currentTimeMillis();
				Logger.log("Prewarming sounds...", 1);
				Set<Integer> ignored = sm.getIgnoredSet();
				for (int i = 0; i < max; i++) {
					// Indexes in the ignored set are skipped here.
					if (ignored.contains(i)) {
						Logger.log("Skipping sound " + i + "!");
						continue;
					}
					Logger.log("Prewarming sound " + i + "...");
					try {
						// A false result means no stream was free; the sound gets one retry after
						// a second, and that result is ignored.
						if (!sm.play(i, 0, false)) {
							Logger.log("Waiting for an available stream...");
							Thread.sleep(1000);
							sm.play(i, 0, false);
						}
						Thread.sleep(100);
					} catch (Exception e) {
						// Ignore
					}
				}
				Logger.log("Prewarming sounds done in " + (System.currentTimeMillis()-now) + "ms!", 1);
			}
		};
		t.start();

	}
}
