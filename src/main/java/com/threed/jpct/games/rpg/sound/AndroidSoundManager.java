package com.threed.jpct.games.rpg.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays numbered samples 0..87 from two SoundPools; every per-sound array is indexed by that
 * number, so adding a sound means growing ids and keeping all arrays the same length.
 */
public class AndroidSoundManager implements SoundManager, SoundPool.OnLoadCompleteListener {
	private int[] ids = new int[88];
	private boolean[] looping = new boolean[ids.length];
	private boolean[] mute = new boolean[ids.length];
	private int[] streamId = new int[ids.length];
	private long[] lastTime = new long[ids.length];
	private String[] names = new String[ids.length];
	private boolean loaded = false;
	private MuteMode muteMode = MuteMode.BY_SILENCE;
	private boolean muted = false;

	private SoundLocator soundLocator = new SoundLocator();
	private SimpleVector tmp = new SimpleVector();
	/**
	 * Up to five simultaneous streams for all sounds except the step sounds.
	 */
	private SoundPool defaultPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private SoundPool loopPool;

	public AndroidSoundManager() {
		defaultPool.setOnLoadCompleteListener(this);
		// Separate pool for the step sounds
		loopPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		loopPool.setOnLoadCompleteListener(this);

		// Set these up
		prepare(0, "Nightingale.ogg");
		prepare(1, "Cardinal.ogg");
		prepare(2, "Finch.ogg");
		prepare(3, "Vulture 1.ogg");
		prepare(4, "birds1.ogg");
		prepare(5, "birds2.ogg");
		prepare(6, "steps.ogg");
		prepare(7, "rain.ogg");
		prepare(8, "steelsword.ogg");
		prepare(9, "bow.ogg");
		prepare(10, "stepstone.ogg");
		prepare(11, "doorcreak.ogg");
		prepare(12, "fire.ogg");
		prepare(13, "click.ogg");
		prepare(14, "rustle.ogg");
		prepare(15, "pickplant.ogg");
		prepare(16, "creak.ogg");
		prepare(17, "paper.ogg");
		prepare(18, "schniepel.ogg");
		prepare(19, "death.ogg");
		prepare(20, "hit.ogg");
		prepare(21, "axe.ogg");
		prepare(22, "money.ogg");
		prepare(23, "pain.ogg");
		prepare(24, "bubbles.ogg");
		prepare(25, "gulp.ogg");
		prepare(26, "insect_attack.ogg");
		prepare(27, "insect_hit.ogg");
		prepare(28, "insect_death.ogg");
		prepare(29, "roar.ogg");
		prepare(30, "ghost_attack.ogg");
		prepare(31, "ghost_hit.ogg");
		prepare(32, "ghost_death.ogg");
		prepare(33, "knight_attack.ogg");
		prepare(34, "slap.ogg");
		prepare(35, "sword.ogg");
		prepare(36, "demon_attack.ogg");
		prepare(37, "demon_hit.ogg");
		prepare(38, "demon_death.ogg");
		prepare(39, "door_rattle.ogg");
		prepare(40, "snake_rattle.ogg");
		prepare(41, "snake_attack.ogg");
		prepare(42, "snake_hit.ogg");
		prepare(43, "snake_death.ogg");
		prepare(44, "ontra_taunt.ogg");
		prepare(45, "ontra_attack.ogg");
		prepare(46, "ontra_hit.ogg");
		prepare(47, "ontra_death.ogg");
		prepare(48, "magic.ogg");
		prepare(49, "deathknight.ogg");
		prepare(50, "blocked.ogg");
		prepare(51, "miss.ogg");
		prepare(52, "playeraxe.ogg");
		prepare(53, "levelup.ogg");
		prepare(54, "tada.ogg");
		prepare(55, "wings.ogg");
		prepare(56, "writing.ogg");
		prepare(57, "girl_pain.ogg");
		prepare(58, "speech.ogg");
		prepare(59, "girl_speech.ogg");
		prepare(60, "stairs.ogg");
		prepare(61, "kid_speech.ogg");
		prepare(62, "boy_pain.ogg");
		prepare(63, "lever.ogg");
		prepare(64, "unlock.ogg");
		prepare(65, "chest_locked.ogg");
		prepare(66, "orc_taunt.ogg");
		prepare(67, "orc_hit.ogg");
		prepare(68, "orc_death.ogg");
		prepare(69, "worg_taunt.ogg");
		prepare(70, "worg_pain.ogg");
		prepare(71, "worg_attack.ogg");
		prepare(72, "worg_death.ogg");
		prepare(73, "drop1.ogg");
		prepare(74, "drop2.ogg");
		prepare(75, "drop3.ogg");
		prepare(76, "scratch.ogg");
		prepare(77, "chains.ogg");
		prepare(78, "crystal.ogg");
		prepare(79, "wind.ogg");
		prepare(80, "button.ogg");
		prepare(81, "floppy.ogg");
		prepare(82, "dungeon.ogg");
		prepare(83, "heart.ogg");
		prepare(84, "squeak.ogg");
		prepare(85, "weapon_change.ogg");
		prepare(86, "bones.ogg");
		prepare(87, "bee.ogg");
		// Runs after all names are registered, because prewarming loads sounds by index via
		// names[num].
		Initializer.prewarm(this);
	}

	/**
	 * Registers the file name for a slot and drops any sample already loaded there; the actual
	 * load happens lazily in load().
	 */
	private void prepare(int num, String sound) {
		SoundPool pool = getPool(num);
		names[num] = sound;
		if (ids[num] != 0) {
			try {
				pool.unload(ids[num]);
			} catch (Throwable e) {
				Logger.log("Unable to unload sound: " + e.getMessage(), 1);
			}
		}
		// Zero means "not loaded", which makes load() read the file on next use.
		ids[num] = 0;
	}

	/**
	 * Loads the sample on first use and polls the shared loaded flag in 10ms steps; the flag is
	 * set by any pool's completion callback. Synchronized, because the prewarm thread loads while
	 * the game plays: one load at a time, so no sample is read twice and no wait ends on another's.
	 */
	private synchronized void load(int num, boolean wait) {
		if (ids[num] == 0) {
			SoundPool pool = getPool(num);
			ContentManager cm = ManagerProvider.getManager(ContentManager.class);
			// Reset before reading so a completion from an earlier load isn't taken as this one.
			loaded = false;
			ids[num] = cm.readSound(names[num], pool);
			// Maximum number of 10ms waits for the loading to complete
			int max = wait ? 50 : 1000;
			int count = 0;
			try {
				while (!loaded && count < max) {
					Thread.sleep(10);
					count++;
				}
				Logger.log("Loaded sound " + names[num] + ": " + count);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Unloads a sample
	 */
	public void unload(int num) {
		// Unloading also clears the loop state, so a later looping play starts a fresh stream
		// instead of resuming a stale id.
		if (ids[num] != 0) {
			SoundPool pool = getPool(num);
			if (looping[num]) {
				pool.stop(streamId[num]);
			}
			pool.unload(ids[num]);
			ids[num] = 0;
			looping[num] = false;
			mute[num] = false;
			streamId[num] = 0;
		}
	}

	/**
	 * For positional attachment. All default parameters will be used (Distance
	 * to 500, no parallel volume calculation).
	 * 
	 * @param num
	 *            Sound to play.
	 * @param soundPosition
	 *            The position from which the sound is emitted.
	 * @param listenerPos
	 *            The position of the listener.
	 * @param listenerDir
	 *            The direction in which the listener is looking.
	 */
	public void play(int num, SimpleVector soundPosition, SimpleVector listenerPos, SimpleVector listenerDir) {
		play(num, soundPosition, listenerPos, listenerDir, 1f, 500f, false, false);
	}

	/**
	 * For positional attachment. All default parameters will be used (Distance
	 * to 500, no parallel volume calculation).
	 * 
	 * @param num
	 *            Sound to play.
	 * @param soundPosition
	 *            The position from which the sound is emitted.
	 * @param listenerPos
	 *            The position of the listener.
	 * @param listenerDir
	 *            The direction in which the listener is looking.
	 * @param volumeMod
	 *            Additional volume factor (1=normal).
	 */
	public void play(int num, SimpleVector soundPosition, SimpleVector listenerPos, SimpleVector listenerDir,
			float volumeMod) {
		play(num, soundPosition, listenerPos, listenerDir, volumeMod, 500f, false, false);
	}

	/**
	 * For attaching unique sounds to objects.
	 * 
	 * @param num
	 *            The sound to play.
	 * @param obj
	 *            The entity that emits the sound
	 * @param player
	 *            The player instance.
	 * @param volumeMod
	 *            Additional volume factor (1=normal).
	 * @param maxDist
	 *            The maximum distance for trying to play this sound.
	 * @param looping
	 *            Should this sound loop as long as the conditions allow it to
	 *            be played.
	 * @param calcParallelToo
	 *            The volume for the sound will be calculated base on a
	 *            parallel and a perpendicular. The listener. This will make
	 *            things in front of the listener louder. However not all
	 *            objects by far. As they are usually spread around the
	 *            surrounding on a (mostly) plane. So this might not be really
	 *            realistic.
	 */
	public void play(int num, Entity obj, Player player, float volumeMod, float maxDist, boolean calcParallelToo,
			boolean looping) {
		// All parameters are passed on to the positional play.
		play(num, obj.getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp), volumeMod, maxDist,
				calcParallelToo, looping);
	}

	public void play(int num, Entity obj, Player player, float rate) {
		play(num, obj.getPosition(), player.getPosition(), player.getRotation().getZAxis(tmp), 1f, 500f, false, false,
				rate);
	}

	/**
	 * This is for attaching unique sounds to objects.
	 * 
	 * @param num
	 *            The sound to play.
	 * @param soundPosition
	 *            The objects position that emits the sound.
	 * @param listenerPos
	 *            The position of the listener.
	 * @param listenerDir
	 *            The direction in which the listener is looking.
	 * @param volumeMod
	 *            Additional volume factor (1=normal).
	 * @param maxDist
	 *            The maximum distance for trying to play this sound.
	 * @param calcParallelToo
	 *            The volume for the sound will be calculated base on a
	 *            parallel and a perpendicular. The listener. This will make
	 *            things in front of the listener louder. However not all
	 *            objects by far. As they are usually spread around the
	 *            surrounding on a (mostly) plane. So this might not be really
	 *            realistic.
	 * @param looping
	 *            Should this sound loop as long as the conditions allow it to
	 *            to be played.
	 */
	public void play(int num, SimpleVector soundPosition, SimpleVector listenerPos, SimpleVector listenerDir,
			float volumeMod, float maxDist, boolean calcParallelToo, boolean looping) {
		play(num, soundPosition, listenerPos, listenerDir, volumeMod, maxDist, calcParallelToo, looping, 1f);
	}

	/**
	 * This is for attaching unique sounds to objects.
	 * 
	 * @param num
	 *            The sound to play.
	 * @param soundPosition
	 *            The objects position that emits the sound.
	 * @param listenerPos
	 *            The position of the listener.
	 * @param listenerDir
	 *            The direction in which the listener is looking.
	 * @param volumeMod
	 *            Additional volume factor (1=normal).
	 * @param maxDist
	 *            The maximum distance for trying to play this sound.
	 * @param calcParallelToo
	 *            The volume for the sound will be calculated base on a
	 *            parallel and a perpendicular. The listener. This will make
	 *            things in front of the listener louder. However not all
	 *            objects by far. As they are usually spread around the
	 *            surrounding on a (mostly) plane. So this might not be really
	 *            realistic.
	 * @param looping
	 *            Should this sound loop as long as the conditions allow it to
	 *            to be played.
	 * @param rate
	 *            Rate for playback (slow < 1.0 < fast)
	 */
	public void play(int num, SimpleVector soundPosition, SimpleVector listenerPos, SimpleVector listenerDir,
			float volumeMod, float maxDist, boolean calcParallelToo, boolean looping, float rate) {

		// No position, nothing to play
		if (soundPosition == null) {
			return;
		}
		// Loads even when muted, so unmuting later doesn't stall on loading.
		load(num, true);
		if (muted) {
			return;
		}
		SoundPool pool = getPool(num);
		float[] vol = soundLocator.getVolumes(listenerPos, soundPosition, listenerDir, volumeMod, maxDist,
				calcParallelToo);
		float vl = vol[0];
		float vr = vol[1];
		// Nearly inaudible one-shots are dropped; looping sounds go on so their stream stays alive
		// and can be turned up as the listener approaches.
		if (vl <= 0.01 && vr <= 0.01 && !looping) {
			Logger.log("Skipped playing: " + num);
			return;
		}
		// A loop already running is only re-volumed or resumed, never started twice.
		if (looping && this.looping[num]) {
			if (mute[num]) {
				resume(num, vl, vr, looping);
				Logger.log("Resuming sound: " + num);
			} else {
				pool.setVolume(streamId[num], vl, vr);
			}
		} else {
			Logger.log("Playing: " + num + "/" + vl + "/" + vr);
			// Loop count -1 loops forever; streamId 0 means the pool refused or the sample is not
			// ready.
			streamId[num] = pool.play(ids[num], vl, vr, 0, looping ? -1 : 0, rate);
			if (looping) {
				// Priority 1000 + num ranks looping streams above one-shots (priority 0 above)
				// when the pool has to drop a stream.
				pool.setPriority(streamId[num], 1000 + num);
			}
			if (streamId[num] != 0) {
				if (looping) {
					this.looping[num] = true;
					mute[num] = false;
				}
				lastTime[num] = Ticker.getTime();
			}
		}
	}

	/**
	 * Plays a sound in the specified volumes. 1 is loudest.
	 * 
	 * @param num
	 *            The sound to play.
	 * @param volume
	 *            The volume.
	 * @param looping
	 *            Should this sound loop as long as the conditions allow it to
	 *            to be played.
	 */
	public boolean play(int num, float volume, boolean looping) {
		return play(num, volume, looping, 1f, false);
	}

	/**
	 * Plays a sound in the specified volumes. 1 is loudest.
	 * 
	 * @param num
	 *            The sound to play.
	 * @param volume
	 *            The volume.
	 * @param looping
	 *            Should this sound loop as long as the conditions allow it to
	 *            to be played.
	 * @param rate
	 *            Rate for playback (slow < 1.0 < fast)
	 */
	public boolean play(int num, float volume, boolean looping, float rate) {
		return play(num, volume, looping, rate, false);
	}

	/**
	 * Plays a sound in the specified volumes. 1 is loudest.
	 * 
	 * @param num
	 *            The sound to play.
	 * @param volume
	 *            The volume.
	 * @param looping
	 *            Should this sound loop as long as the conditions allow it to
	 *            to be played.
	 * @param rate
	 *            Rate for playback (slow < 1.0 < fast)
	 */
	public boolean play(int num, float volume, boolean looping, float rate, boolean force) {
		// Volume 0 is the prewarm case; see load() for the wait length.
		load(num, volume > 0);
		// force lets a caller play despite muteAll; muted calls still report success.
		if (muted && !force) {
			return true;
		}
		if (looping && this.looping[num]) {
			if (mute[num]) {
				resume(num, volume, volume, looping);
			}
		} else {
			SoundPool pool = getPool(num);
			// Priority 99 here beats positional one-shots (0) but stays below looping positional
			// sounds (1000+).
			streamId[num] = pool.play(ids[num], volume, volume, 99, looping ? -1 : 0, rate);
			if (streamId[num] == 0) {
				Logger.log("No stream available or sound not ready!");
				return false;
			} else {
				if (looping) {
					this.looping[num] = true;
					mute[num] = false;
				}
				lastTime[num] = Ticker.getTime();
			}
		}
		return true;
	}

	/**
	 * Mutes a looping sound.
	 */
	public void mute(int num) {
		// Only running, unmuted loops are affected; one-shots are left to finish.
		if (looping[num] && !mute[num]) {
			pause(num);
		}
	}

	/**
	 * Stops a running sound.
	 */
	public void stop(int num) {
		// Only looping streams are tracked; one-shots can't be stopped through this.
		if (looping[num]) {
			getPool(num).stop(streamId[num]);
			looping[num] = false;
		}
	}

	/**
	 * Stop all running sounds at once.
	 */
	public void stopAll() {
		for (int i = 0; i < looping.length; i++) {
			if (looping[i]) {
				stop(i);
			}
		}
	}

	/**
	 * Play the corresponding attack sound for a given weapon.
	 * 
	 * @param weapon
	 *            The weapon.
	 */
	public void playAttackSound(Weapon weapon) {
		if (weapon.getViewName().equals("sword")) {
			play(8, 0.3f, false);
		} else if (weapon.getViewName().equals("meleeaxe")) {
			play(52, 0.3f, false);
		}
	}

	/**
	 * Play the attack sound for a ranged weapon.
	 * 
	 * @param weapon
	 *            The weapon.
	 */
	public void playInAttackSound(Weapon weapon) {
		if (weapon.getViewName().equals("bow")) {
			play(9, 0.3f, false);
		}
	}

	/**
	 * Shared by both pools and ignores status, so a failed load also ends the wait in load().
	 */
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		loaded = true;
	}

	// Set the last time something was played.
	public void setLastPlay(int num) {
		lastTime[num] = Ticker.getTime();
	}

	// If a certain amount of time passed, we can start the sound again.
	public boolean hasPassed(int num, long done) {
		// done is in Ticker time units; this lets callers throttle how often a sound repeats.
		return Ticker.getTime() - lastTime[num] >= done;
	}

	public int size() {
		return ids.length;
	}

	/**
	 * Sets how looping sounds are muted: by pausing, stopping or silencing
	 * them.
	 */
	public void setMuteMode(MuteMode muteMode) {
		this.muteMode = muteMode;
	}

	public MuteMode getMuteMode() {
		return muteMode;
	}

	/**
	 * Mute ALL sounds, even the ones which are not referenced by "mute" and/or
	 * "looping".
	 */
	public void muteAll() {
		this.muted = true;
	}

	/**
	 * Unmute all sounds again.
	 */
	public void unmuteAll() {
		this.muted = false;
	}

	private void pause(int num) {
		SoundPool pool = getPool(num);
		if (muteMode == MuteMode.BY_PAUSE) {
			pool.pause(streamId[num]);
			Logger.log("Pausing sound: " + num);
		} else if (muteMode == MuteMode.BY_STOP) {
			pool.stop(streamId[num]);
			Logger.log("Stopping sound: " + num);
		} else if (muteMode == MuteMode.BY_SILENCE) {
			pool.setVolume(streamId[num], 0, 0);
			Logger.log("Silencing sound: " + num);
		}
		// Set in every mode so play() resumes instead of starting a second stream.
		mute[num] = true;
	}

	/**
	 * In BY_STOP mode the loop restarts from the beginning at rate 1 with a new stream id, since
	 * the old stream was stopped.
	 */
	private void resume(int num, float vl, float vr, boolean looping) {
		SoundPool pool = getPool(num);
		if (muteMode == MuteMode.BY_PAUSE) {
			pool.resume(streamId[num]);
			Logger.log("Resuming sound: " + num);
		} else if (muteMode == MuteMode.BY_STOP) {
			streamId[num] = pool.play(ids[num], vl, vr, 0, looping ? -1 : 0, 1f);
			Logger.log("Starting sound: " + num);
		} else if (muteMode == MuteMode.BY_SILENCE) {
			pool.setVolume(streamId[num], vl, vr);
			Logger.log("Increasing sound volume of: " + num);
		}
		mute[num] = false;
	}

	private SoundPool getPool(int sound) {
		// Must agree with the loopPool comment: only these two sounds use the single-stream pool.
		if (sound == 10 || sound == 6) {
			return loopPool;
		}
		return defaultPool;
	}

	/**
	 * Returns a set of sound IDs that should not be prewarmed during
	 * initialization.
	 */
	public Set<Integer> getIgnoredSet() {
		// Rebuilt on each call; these sounds are loaded on first real use instead of at startup.
		return new HashSet<Integer>() {
			private static final long serialVersionUID = 1L;
			{
				add(4);
				add(10);
				add(12);
			}
		};
	}
}
