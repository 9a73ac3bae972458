/*
 * Plays one looping background track at a time through a single shared MediaPlayer, reading it
 * from an asset descriptor supplied by the content manager. It can move to another track on a
 * background thread by lowering the volume, switching and raising it again. currentMusic holds the
 * playing track's name so repeat requests for it are ignored, while the silent setting stops
 * playback before any track is loaded.
 */
package com.threed.jpct.games.rpg;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.sound.Musics;

import java.io.IOException;

public class MusicPlayer {

	private static String currentMusic = null;
	private static MediaPlayer mp = null;
	private static AssetFileDescriptor afd = null;
	private static float maxVolume = 0.095f;
	private static boolean isFading = false;

	public static void playMusic(String music) {
		playMusic(music, maxVolume);
	}

	/*
	 * returns name of the music. null if none.
	 */
	public static String isPlaying() {
		return currentMusic;
	}

	public static synchronized void playMusic(String music, float incVolume) {
		// These two tracks get a per-track volume factor; a fade ends at maxVolume regardless, so
		// there the factor only shapes the first step.
		if (music.equals("music/Yesterbreeze.mp3")) {
			incVolume = incVolume * 0.7f;
		} else if (music.equals("music/Lord-of-the-Land.mp3")) {
			incVolume = incVolume * 1.25f;
		}

		if (Settings.musicSilent) {
			stopMusic();
			return;
		}
		try {
			if (afd != null) {
				afd.close();
				afd = null;
			}
			if (music.equals(currentMusic)) {
				return;
			}

			if (mp == null) {
				mp = new MediaPlayer();
			} else {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.reset();
			}

			ContentManagerImpl tm = (ContentManagerImpl) ManagerProvider.getManager(ContentManager.class);

			afd = tm.getFD(music);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mp.prepare();
			mp.setLooping(true);
			mp.setVolume(incVolume, incVolume);
			mp.start();
			boolean playing = mp.isPlaying();
			if (!playing) {
				// A marker that differs from the requested name, so asking for the same track
				// again skips the early return and retries.
				currentMusic = "grabbelbrabbel";
				Logger.log("Unable to start music: " + music);
			} else {
				currentMusic = music;
			}
			Musics.setCurrentMusic(music);
		} catch (Exception e1) {
			Logger.log("Unable to start music!");
			Logger.log(e1, Logger.WARNING);
			currentMusic = "grabbelbrabbel";
		}

	}

	public static synchronized void fade(final String newName) {
		if (newName.equals(currentMusic)) {
			return;
		}

		if (isFading) {
			return;
		}
		Thread nt = new Thread() {
			@Override
			public void run() {
				isFading = true;
				try {
					// Steps of 0.01 every 20 ms take the volume from 0.095 to below zero in ten
					// steps, about 200 ms, and back up over nine.
					float now = maxVolume;
					while (now >= 0 && isFading) {
						mp.setVolume(now, now);
						now -= 0.01f;
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							//Ignore
						}
					}
					stopMusic();
					playMusic(newName, 0.01f);
					now = 0.01f;
					while (now <= maxVolume && isFading) {
						mp.setVolume(now, now);
						now += 0.01f;
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							//Ignore
						}
					}
				} catch (Exception e) {
					Logger.log(e, Logger.WARNING);
				}
				isFading = false;
			}
		};
		nt.start();
	}

	public static void stopMusic() {
		try {
			// A player that is not currently playing is left as is, so its descriptor and
			// currentMusic are kept.
			if (mp == null || !mp.isPlaying()) {
				return;
			}
			mp.stop();
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					//Ignore
				}
				afd = null;
			}
			currentMusic = null;
		} catch (Exception e) {
			Logger.log(e, Logger.WARNING);
		}
	}

	public static void setSilent(boolean flag) {
		if (flag) {
			stopMusic();
		}
		Settings.musicSilent = flag;
	}

}
