/*
 * Plays the game's sounds by integer id through a fixed pool of Android MediaPlayer instances, one
 * pool entry per sound that can play at once. The constructor opens one asset descriptor per id
 * into ids and then calls the prewarm step. Positional calls get left/right volumes from
 * SoundLocator and then either adjust a loop that is already running or start a new playback on a
 * free pool player. Looping playbacks are recorded per id in playing and looping, and only these
 * are reachable by stop, mute and volume updates, while the muted flag gates only new starts.
 */
package com.threed.jpct.games.rpg.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ContentManagerImpl;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.HashSet;
import java.util.Set;

public class MediaPlayerSoundManager implements SoundManager {

	/**
	 * Indexed by the SoundManager id constants, so slot n must hold the n-th path loaded in the
	 * constructor; its length of 88 is BEE + 1 and sizes every other per-id array.
	 */
	private AssetFileDescriptor[] ids = new AssetFileDescriptor[88];
	/**
	 * Pool size comes from the constructor argument, and each instance is reused for many sounds
	 * by resetting it in play.
	 */
	private MediaPlayer[] players = null;
	/**
	 * True from the start of a looping playback of this id until stop clears it; a paused loop
	 * stays true.
	 */
	private boolean[] looping = new boolean[ids.length];
	/**
	 * Set when mute pauses a running loop, and cleared when a later looping play of the same id
	 * resumes it.
	 */
	private boolean[] mute = new boolean[ids.length];
	/**
	 * The pool player running this id's loop; one-shot plays are never stored here.
	 */
	private MediaPlayer[] playing = new MediaPlayer[ids.length];
	/**
	 * Ticker time of the latest start or setLastPlay, read by hasPassed; 0 until then.
	 */
	private long[] lastTime = new long[ids.length];

	/**
	 * Blocks only new starts; loops that are already running, and resuming or re-voluming them,
	 * are not affected.
	 */
	private boolean muted = false;

	/**
	 * Its returned volume array is a reused buffer, so it is read right away in play.
	 */
	private SoundLocator soundLocator = new SoundLocator();
	/**
	 * Receives the player's z axis in the Entity overloads, so no vector is allocated per call.
	 */
	private SimpleVector tmp = new SimpleVector();

	/**
	 * With nativeChannels of 0 the pool is empty, getPlayer always returns null and every play is
	 * dropped with a log line.
	 */
	public MediaPlayerSoundManager(int nativeChannels) {
		players = new MediaPlayer[nativeChannels];
		for (int i=0; i < nativeChannels; i++) {
			players[i] = new MediaPlayer();
		}

		int c = 0;

		// Any failure while loading or prewarming is rethrown unchecked, so the manager is never
		// built half loaded; a 89th load would also fail here with an index error.
		try {
			ContentManagerImpl manager = (ContentManagerImpl) ManagerProvider.getManager(ContentManager.class);
			// Each c++ fills the next slot, so the order of these calls must match the constant
			// values in SoundManager, e.g. steps.ogg lands at 6, which is STEPS.
			ids[c++] = manager.getFD("sounds/Nightingale.ogg");
			ids[c++] = manager.getFD("sounds/Cardinal.ogg");
			ids[c++] = manager.getFD("sounds/Finch.ogg");
			ids[c++] = manager.getFD("sounds/Vulture 1.ogg");
			ids[c++] = manager.getFD("sounds/birds1.ogg");
			ids[c++] = manager.getFD("sounds/birds2.ogg");
			ids[c++] = manager.getFD("sounds/steps.ogg");
			ids[c++] = manager.getFD("sounds/rain.ogg");
			ids[c++] = manager.getFD("sounds/steelsword.ogg");
			ids[c++] = manager.getFD("sounds/bow.ogg");
			ids[c++] = manager.getFD("sounds/stepstone.ogg");
			ids[c++] = manager.getFD("sounds/doorcreak.ogg");
			ids[c++] = manager.getFD("sounds/fire.ogg");
			ids[c++] = manager.getFD("sounds/click.ogg");
			ids[c++] = manager.getFD("sounds/rustle.ogg");
			ids[c++] = manager.getFD("sounds/pickplant.ogg");
			ids[c++] = manager.getFD("sounds/creak.ogg");
			ids[c++] = manager.getFD("sounds/paper.ogg");
			ids[c++] = manager.getFD("sounds/schniepel.ogg");
			ids[c++] = manager.getFD("sounds/death.ogg");
			ids[c++] = manager.getFD("sounds/hit.ogg");
			ids[c++] = manager.getFD("sounds/axe.ogg");
			ids[c++] = manager.getFD("sounds/money.ogg");
			ids[c++] = manager.getFD("sounds/pain.ogg");
			ids[c++] = manager.getFD("sounds/bubbles.ogg");
			ids[c++] = manager.getFD("sounds/gulp.ogg");
			ids[c++] = manager.getFD("sounds/insect_attack.ogg");
			ids[c++] = manager.getFD("sounds/insect_hit.ogg");
			ids[c++] = manager.getFD("sounds/insect_death.ogg");
			ids[c++] = manager.getFD("sounds/roar.ogg");
			ids[c++] = manager.getFD("sounds/ghost_attack.ogg");
			ids[c++] = manager.getFD("sounds/ghost_hit.ogg");
			ids[c++] = manager.getFD("sounds/ghost_death.ogg");
			ids[c++] = manager.getFD("sounds/knight_attack.ogg");
			ids[c++] = manager.getFD("sounds/slap.ogg");
			ids[c++] = manager.getFD("sounds/sword.ogg");
			ids[c++] = manager.getFD("sounds/demon_attack.ogg");
			ids[c++] = manager.getFD("sounds/demon_hit.ogg");
			ids[c++] = manager.getFD("sounds/demon_death.ogg");
			ids[c++] = manager.getFD("sounds/door_rattle.ogg");
			ids[c++] = manager.getFD("sounds/snake_rattle.ogg");
			ids[c++] = manager.getFD("sounds/snake_attack.ogg");
			ids[c++] = manager.getFD("sounds/snake_hit.ogg");
			ids[c++] = manager.getFD("sounds/snake_death.ogg");
			ids[c++] = manager.getFD("sounds/ontra_taunt.ogg");
			ids[c++] = manager.getFD("sounds/ontra_attack.ogg");
			ids[c++] = manager.getFD("sounds/ontra_hit.ogg");
			ids[c++] = manager.getFD("sounds/ontra_death.ogg");
			ids[c++] = manager.getFD("sounds/magic.ogg");
			ids[c++] = manager.getFD("sounds/deathknight.ogg");
			ids[c++] = manager.getFD("sounds/blocked.ogg");
			ids[c++] = manager.getFD("sounds/miss.ogg");
			ids[c++] = manager.getFD("sounds/playeraxe.ogg");
			ids[c++] = manager.getFD("sounds/levelup.ogg");
			ids[c++] = manager.getFD("sounds/tada.ogg");
			ids[c++] = manager.getFD("sounds/wings.ogg");
			ids[c++] = manager.getFD("sounds/writing.ogg");
			ids[c++] = manager.getFD("sounds/girl_pain.ogg");
			ids[c++] = manager.getFD("sounds/speech.ogg");
			ids[c++] = manager.getFD("sounds/girl_speech.ogg");
			ids[c++] = manager.getFD("sounds/stairs.ogg");
			ids[c++] = manager.getFD("sounds/kid_speech.ogg");
			ids[c++] = manager.getFD("sounds/boy_pain.ogg");
			ids[c++] = manager.getFD("sounds/lever.ogg");
			ids[c++] = manager.getFD("sounds/unlock.ogg");
			ids[c++] = manager.getFD("sounds/chest_locked.ogg");
			ids[c++] = manager.getFD("sounds/orc_taunt.ogg");
			ids[c++] = manager.getFD("sounds/orc_hit.ogg");
			ids[c++] = manager.getFD("sounds/orc_death.ogg");
			ids[c++] = manager.getFD("sounds/worg_taunt.ogg");
			ids[c++] = manager.getFD("sounds/worg_pain.ogg");
			ids[c++] = manager.getFD("sounds/worg_attack.ogg");
			ids[c++] = manager.getFD("sounds/worg_death.ogg");
			ids[c++] = manager.getFD("sounds/drop1.ogg");
			ids[c++] = manager.getFD("sounds/drop2.ogg");
			ids[c++] = manager.getFD("sounds/drop3.ogg");
			ids[c++] = manager.getFD("sounds/scratch.ogg");
			ids[c++] = manager.getFD("sounds/chains.ogg");
			ids[c++] = manager.getFD("sounds/crystal.ogg");
			ids[c++] = manager.getFD("sounds/wind.ogg");
			ids[c++] = manager.getFD("sounds/button.ogg");
			ids[c++] = manager.getFD("sounds/floppy.ogg");
			ids[c++] = manager.getFD("sounds/dungeon.ogg");
			ids[c++] = manager.getFD("sounds/heart.ogg");
			ids[c++] = manager.getFD("sounds/squeak.ogg");
			ids[c++] = manager.getFD("sounds/weapon_change.ogg");
			ids[c++] = manager.getFD("sounds/bones.ogg");
			ids[c++] = manager.getFD("sounds/bee.ogg");

			// Prewarm the sounds
			Initializer.prewarm(this);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * This is skipped while muted unless ignoreMute is set. If every channel is busy, the sound is
	 * dropped and only a log line is written. lastTime is updated for one-shots too, so hasPassed
	 * counts from the latest start. Synchronized, because the prewarm thread plays while the game
	 * does: two plays can't take the same free channel.
	 */
	private synchronized void play(int id, float l, float r, boolean loop, boolean ignoreMute) {
		if (!muted || ignoreMute) {
			try {
				MediaPlayer mp = getPlayer();
				if (mp != null) {
					AssetFileDescriptor fd = ids[id];
					// Reset returns a reused player to idle, which setDataSource requires; prepare
					// then loads synchronously before start.
					mp.reset();
					// The descriptor can cover a region inside a larger file, so the offset and
					// length bound what is read.
					mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					mp.prepare();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setLooping(loop);
					mp.setVolume(l, r);
					mp.start();
					// Only loops are recorded, so stop, mute and setVolume cannot reach a one-shot
					// sound.
					if (loop) {
						looping[id] = true;
						playing[id] = mp;
					}
					lastTime[id] = Ticker.getTime();
				}
			}
			catch (Exception ex) {
				Logger.log("Unable to play sound: " + ex.getMessage());
			}
		}
	}

	/**
	 * Restarts a paused loop only; the caller clears mute[id], and an id with no recorded player
	 * is ignored.
	 */
	private void resume(int id) {
		MediaPlayer mp = playing[id];
		if (mp == null) {
			return;
		}
		try {
			mp.start();
		}
		catch (Exception ex) {
			Logger.log("Unable to play sound: " + ex.getMessage());
		}
	}

	/**
	 * Defaults are full volume, range 500, directional panning and no loop.
	 */
	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir) {
		play(id, source, cam, camDir, 1f, 500, false, false);
	}

	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume) {
		play(id, source, cam, camDir, volume, 500, false, false);
	}

	/**
	 * The player's position is the listener and its rotation's z axis its facing; tmp is
	 * overwritten on each call.
	 */
	public void play(int id, Entity entity, Player pl, float volume, float range, boolean attenuate, boolean loop) {
		play(id, entity.getPosition(), pl.getPosition(), pl.getRotation().getZAxis(tmp), volume, range, attenuate, loop);
	}

	public void play(int id, Entity entity, Player pl, float speed) {
		play(id, entity.getPosition(), pl.getPosition(), pl.getRotation().getZAxis(tmp), 1f, 500, false, false, speed);
	}

	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume, float range, boolean attenuate, boolean loop) {
		play(id, source, cam, camDir, volume, range, attenuate, loop, 1);
	}

	/**
	 * A null source plays nothing.
	 */
	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume, float range, boolean attenuate, boolean loop, float speed) {

		if (source == null) return;

		float[] vol = soundLocator.getVolumes(cam, source, camDir, volume, range, attenuate);

		float l = vol[0];
		float r = vol[1];

		// A looping play of an id already looping starts no second copy: it unpauses the loop if
		// muted and moves its volumes to the new position, so callers can call this again to track
		// a moving source.
		if (loop && looping[id]) {
			if (mute[id]) {
				resume(id);
				mute[id] = false;
			}
			Logger.log("Setting volume: " + id + "/" + l + "/" + r);
			setVolume(id, l, r);
		}
		else {
			Logger.log("Playing: " + id + "/" + l + "/" + r);
			play(id, l, r, loop, false);
		}
	}

	public boolean play(int id, float volume, boolean loop) {
		return play(id, volume, loop, 1, false);
	}

	public boolean play(int id, float volume, boolean loop, float speed) {
		return play(id, volume, loop, speed, false);
	}

	/**
	 * Both channels get the same volume; the return is true whether or not a channel was free.
	 */
	public boolean play(int id, float volume, boolean loop, float speed, boolean ignoreMute) {

		if (loop && looping[id]) {
			if (mute[id]) {
				resume(id);
				mute[id] = false;
			}
			return true;
		}

		play(id, volume, volume, loop, ignoreMute);

		return true;
	}

	/**
	 * Only a recorded loop is stopped; a stopped player is neither playing nor looping, so
	 * getPlayer can hand it out again and play's reset brings it back to idle.
	 */
	public void stop(int id) {
		MediaPlayer mp = playing[id];
		if (mp != null) {
			if (looping[id]) {
				mp.setLooping(false);
				mp.stop();
				looping[id] = false;
				playing[id] = null;
			}
		}
	}

	/**
	 * One-shot sounds run to their end.
	 */
	public void stopAll() {
		for (int i = 0; i < looping.length; i++) {
			if (looping[i]) {
				stop(i);
			}
		}
	}

	/**
	 * Pausing keeps isLooping true, so getPlayer skips this player and it stays reserved until a
	 * looping play resumes it or stop releases it.
	 */
	public void mute(int id) {
		MediaPlayer mp = playing[id];
		if (mp != null) {
			if (looping[id]) {
				mp.pause();
				mute[id] = true;
			}
		}
	}

	@Override
	public void unload(int id) {
		// TODO: should unload the sound buffer here			
	}

	/**
	 * Only a recorded loop can be re-voluming; other ids are ignored.
	 */
	private void setVolume(int id, float left, float right) {
		MediaPlayer mp = playing[id];
		if (mp != null) {
			if (looping[id]) {
				mp.setVolume(left, right);
			}		
		}		
	}

	/**
	 * The sound is chosen by the weapon's view name; any name other than these two plays nothing.
	 */
	public void playAttackSound(Weapon weapon) {
		if (weapon.getViewName().equals("sword")) {
			play(SoundManager.SWORD_SLASH, 0.3f, false);
		}
		else if (weapon.getViewName().equals("meleeaxe")) {
			play(SoundManager.PLAYER_AXE, 0.3f, false);
		}
	}

	public void playInAttackSound(Weapon weapon) {
		if (weapon.getViewName().equals("bow")) {
			play(SoundManager.BOW, 0.3f, false);
		}
	}

	/**
	 * Scans from index 0 and returns the first player that is neither playing nor set to loop, so
	 * finished one-shots are reused and paused loops are not.
	 */
	private MediaPlayer getPlayer() {

		for (int i = 0; i < players.length; i++) {
			if (!players[i].isPlaying() && !players[i].isLooping()) {
				return players[i];
			}
		}

		Logger.log("No audio channel available!");
		return null;
	}

	/**
	 * E.g. lastTime 1000 and waitTime 500 gives false at 1400 and true from 1500; an id never
	 * played counts from 0.
	 */
	public boolean hasPassed(int id, long waitTime) {
		return Ticker.getTime() - lastTime[id] >= waitTime;
	}

	/**
	 * The number of id slots, not the number of sounds playing.
	 */
	public int size() {
		return ids.length;
	}

	/**
	 * Only sets the flag; running loops keep playing until stopped or muted.
	 */
	public void muteAll() {
		muted = true;
	}

	public void unmuteAll() {
		muted = false;
	}

	/**
	 * A fresh set on every call, built by an instance initializer in an anonymous subclass; the
	 * serialVersionUID is there because HashSet is Serializable.
	 */
	public Set<Integer> getIgnoredSet() {
		return new HashSet<Integer>() {
			private static final long serialVersionUID = 1L;

			{
				add(SoundManager.BIRDS_1);
				add(SoundManager.STEPS_STONE);
				add(SoundManager.FIRE);
			}
		};
	}
	
	/**
	 * Marks the id as just played without playing it, so hasPassed waits from now.
	 */
	public void setLastPlay(int id) {
		lastTime[id] = Ticker.getTime();		
	}

}
