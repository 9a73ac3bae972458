/*
 * Wraps another SoundManager so that sound commands are queued to a Worker instead of running on
 * the caller's thread. Each command method takes a pooled SoundWorkLoad, records the call in it as
 * an integer method code plus its arguments, and adds it to the worker. The WorkLoad callbacks
 * then replay the recorded call on the wrapped manager in doWork and return the workload to the
 * pool in done. Queries (hasPassed, size, getIgnoredSet) and setLastPlay go straight to the
 * wrapped manager on the calling thread. The pool list is shared between those paths, so it is
 * only touched inside the synchronized pop and push methods.
 */
package com.threed.jpct.games.rpg.sound;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.threading.WorkLoad;
import com.threed.jpct.games.threading.Worker;

import java.util.Set;

public class ThreadedSoundManager implements SoundManager {

	/**
	 * The manager that actually plays sounds; every queued workload replays its call on this same
	 * instance.
	 */
	private SoundManager soundManager = null;
	/**
	 * Idle workloads waiting for reuse, so a command normally does not allocate a new
	 * SoundWorkLoad.
	 */
	private FastList<SoundWorkLoad> workLoads = new FastList<SoundWorkLoad>();
	private Worker worker = null;
	
	public ThreadedSoundManager(SoundManager soundManager) {
		this.soundManager = soundManager;
		worker = new Worker(1, false);
		Logger.log("Using multi-threaded sound playing!");
	}
	
	public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView) {
		// Recorded directly on the wrapped manager at call time, before the queued playback runs.
		// Only the play variants do this; stop, mute and the other commands do not.
		soundManager.setLastPlay(id);
		// The workload must be fully filled before it is added to the worker, or doWork could
		// replay stale fields from its previous use.
		SoundWorkLoad load = popWorkLoad();
		load.play(id, soundPos, playerPos, playerView);
		worker.add(load);
	}

	public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView, float volumeMul) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		load.play(id, soundPos, playerPos, playerView, volumeMul);
		worker.add(load);
	}

	public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView, float volumeMul,
			float distanceDiv, boolean ignoreListener, boolean loop) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		load.play(id, soundPos, playerPos, playerView, volumeMul, distanceDiv, ignoreListener, loop);
		worker.add(load);
	}

	@Override
	public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView, float volumeMul, float distanceDiv,
			boolean ignoreListener, boolean loop, float speed) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		load.play(id, soundPos, playerPos, playerView, volumeMul, distanceDiv, ignoreListener, loop, speed);
		worker.add(load);
	}	
	
	public void play(int id, Entity entity, Player player, float volumeMul, float distanceDiv, boolean ignoreListener, boolean loop) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		load.play(id, entity, player, volumeMul, distanceDiv, ignoreListener, loop);
		worker.add(load);
	}

	@Override
	public void play(int id, Entity entity, Player player, float speed) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		load.play(id, entity, player, speed);
		worker.add(load);
	}

	public boolean play(int id, float volume, boolean interrupt) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		// The value returned here is the recording method's result, which is true for every call,
		// because the real playback only happens later in doWork.
		boolean b = load.play(id, volume, interrupt);
		worker.add(load);
		return b;
	}

	@Override
	public boolean play(int id, float volume, boolean interrupt, float speed) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		boolean b = load.play(id, volume, interrupt, speed);
		worker.add(load);
		return b;
	}

	@Override
	public boolean play(int id, float volume, boolean interrupt, float speed, boolean forceUnmute) {
		soundManager.setLastPlay(id);
		SoundWorkLoad load = popWorkLoad();
		boolean b = load.play(id, volume, interrupt, speed, forceUnmute);
		worker.add(load);
		return b;
	}

	public void stop(int id) {
		SoundWorkLoad load = popWorkLoad();
		load.stop(id);
		worker.add(load);
	}
	
	public void stopAll() {
		SoundWorkLoad load = popWorkLoad();
		load.stopAll();
		worker.add(load);
	}
	
	public void mute(int id) {
		SoundWorkLoad load = popWorkLoad();
		load.mute(id);
		worker.add(load);
	}
	
	public void muteAll() {
		SoundWorkLoad load = popWorkLoad();
		load.muteAll();
		worker.add(load);	
	}
	
	public void unmuteAll() {
		SoundWorkLoad load = popWorkLoad();
		load.unmuteAll();
		worker.add(load);
	}

	@Override
	public void playAttackSound(Weapon weapon) {
		SoundWorkLoad load = popWorkLoad();
		load.playAttackSound(weapon);
		worker.add(load);
	}
	
	@Override
	public void playInAttackSound(Weapon weapon) {
		SoundWorkLoad load = popWorkLoad();
		load.playInAttackSound(weapon);
		worker.add(load);
	}
	
	@Override
	public void unload(int id) {
		SoundWorkLoad load = popWorkLoad();
		load.unload(id);
		worker.add(load);		
	}

	/**
	 * Answered synchronously by the wrapped manager, without waiting for commands still queued in
	 * the worker.
	 */
	@Override
	public boolean hasPassed(int id, long current) {
		return soundManager.hasPassed(id, current);
	}
	
	public int size() {
		return soundManager.size();
	}
	
	@Override
	public Set<Integer> getIgnoredSet() {
		return soundManager.getIgnoredSet();
	}	
	
	/**
	 * Takes from the end of the list, so the most recently returned workload is reused first. When
	 * the pool is empty, a new one is created and logged. The pool therefore grows to the largest
	 * number of workloads outstanding at once and never shrinks.
	 */
	private synchronized SoundWorkLoad popWorkLoad() {
		if (workLoads.size() > 0) {
			return workLoads.remove(workLoads.size()-1);
		}
		else {
			Logger.log("Creating new workload!");
			return new SoundWorkLoad(soundManager);
		}
	}

	/**
	 * Called from done(), which can run apart from the caller that popped the workload. The shared
	 * lock with popWorkLoad keeps the list consistent.
	 */
	private synchronized void pushWorkLoad(SoundWorkLoad load) {
		workLoads.add(load);
	}
	
	@Override
	public void setLastPlay(int id) {
		soundManager.setLastPlay(id);
	}

	/**
	 * Implements SoundManager so that each command signature becomes a recorder: it stores the
	 * arguments and a method code instead of playing. doWork later replays that call on the
	 * wrapped manager.
	 */
	private class SoundWorkLoad implements WorkLoad, SoundManager {

		private int id;
		// Selects which recorded call doWork() forwards to the wrapped manager
		private int method;
		/**
		 * The three vectors are allocated once in the constructor and filled with set by the
		 * recording methods, rather than keeping the caller's references.
		 */
		private SimpleVector soundPos;
		private SimpleVector playerPos;
		private SimpleVector playerView;
		private float volumeMul;
		private float distanceDiv;
		private boolean ignoreListener;
		private boolean loop;
		private float speed;
		/**
		 * Unlike the vectors, the weapon reference itself is stored, so doWork sees the object as
		 * it is when the worker runs.
		 */
		private Weapon weapon;
		private float volume;
		private boolean forceUnmute;
		private SoundManager soundManager;

		public SoundWorkLoad(SoundManager soundManager) {
			this.soundPos = new SimpleVector();
			this.playerPos = new SimpleVector();
			this.playerView = new SimpleVector();
			this.soundManager = soundManager;
		}
		
		/**
		 * Dispatches on the code written by the last recording call. A workload that has never
		 * recorded anything has method 0 and falls through to default, doing nothing. Fields not
		 * used by the chosen code keep whatever an earlier call left in them.
		 */
		public void doWork() {
			switch (method) {
			case 1:
				soundManager.play(id, soundPos, playerPos, playerView);
				break;
			case 2:
				soundManager.play(id, soundPos, playerPos, playerView, volumeMul);
				break;
			case 3:
				soundManager.play(id, soundPos, playerPos, playerView, volumeMul, distanceDiv, ignoreListener, loop);
				break;
			case 4:
				soundManager.play(id, soundPos, playerPos, playerView, volumeMul, distanceDiv, ignoreListener, loop, speed);
				break;
			case 5:
				// Codes 5 to 7 pass the loop field as the interrupt argument, because the
				// recording methods for those codes store interrupt there.
				soundManager.play(id, volume, loop);
				break;
			case 6:
				soundManager.play(id, volume, loop, speed);
				break;
			case 7:
				soundManager.play(id, volume, loop, speed, forceUnmute);
				break;
			case 8:
				soundManager.stop(id);
				break;
			case 9:
				soundManager.stopAll();
				break;
			case 10:
				soundManager.mute(id);
				break;
			case 11:
				soundManager.muteAll();
				break;
			case 12:
				soundManager.unmuteAll();
				break;
			case 13:
				soundManager.playAttackSound(weapon);
				break;
			case 14:
				soundManager.playInAttackSound(weapon);
				break;
			case 15:
				soundManager.unload(id);
				break;
			default:
				break;
			}
		}

		public void error(Exception e) {
			Logger.log(e.getMessage(), 1);
		}

		/**
		 * After this the workload is back in the pool, and the next popWorkLoad may overwrite all
		 * of its fields.
		 */
		public void done() {
			pushWorkLoad(this);
		}

		public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView) {
			this.method = 1;
			this.id = id;
			this.soundPos.set(soundPos);
			this.playerPos.set(playerPos);
			this.playerView.set(playerView);
		}

		public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView, float volumeMul) {
			this.method = 2;
			this.id = id;
			this.soundPos.set(soundPos);
			this.playerPos.set(playerPos);
			this.playerView.set(playerView);
			this.volumeMul = volumeMul;
		}

		public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView, float volumeMul,
				float distanceDiv, boolean ignoreListener, boolean loop) {
			this.method = 3;
			this.id = id;
			this.soundPos.set(soundPos);
			this.playerPos.set(playerPos);
			this.playerView.set(playerView);
			this.volumeMul = volumeMul;
			this.distanceDiv = distanceDiv;
			this.ignoreListener = ignoreListener;
			this.loop = loop;
		}

		public void play(int id, SimpleVector soundPos, SimpleVector playerPos, SimpleVector playerView, float volumeMul,
				float distanceDiv, boolean ignoreListener, boolean loop, float speed) {
			this.method = 4;
			this.id = id;
			this.soundPos.set(soundPos);
			this.playerPos.set(playerPos);
			this.playerView.set(playerView);
			this.volumeMul = volumeMul;
			this.distanceDiv = distanceDiv;
			this.ignoreListener = ignoreListener;
			this.loop = loop;
			this.speed = speed;
		}
		
		/**
		 * Delegates to the code-3 recording, so the entity and player positions are copied at call
		 * time, not when the worker runs.
		 */
		public void play(int id, Entity entity, Player player, float volumeMul, float distanceDiv, boolean ignoreListener, boolean loop) {
			// The listener's view is the Z axis of the player's rotation.
			play(id, entity.getPosition(), player.getPosition(), player.getRotation().getZAxis(), 
				volumeMul, distanceDiv, ignoreListener, loop);
		}		

		/**
		 * Fills in volumeMul 1, distanceDiv 500, ignoreListener false and loop false, then records
		 * through the code-4 variant.
		 */
		public void play(int id, Entity entity, Player player, float speed) {
			play(id, entity.getPosition(), player.getPosition(), player.getRotation().getZAxis(), 
				1f, 500f, false, false, speed);
		}
		
		public boolean play(int id, float volume, boolean interrupt) {
			this.method = 5;
			this.id = id;
			this.volume = volume;
			// No separate interrupt field exists; loop holds it for codes 5 to 7, and doWork
			// passes it back in that position.
			this.loop = interrupt;
			return true;
		}

		public boolean play(int id, float volume, boolean interrupt, float speed) {
			this.method = 6;
			this.id = id;
			this.volume = volume;
			this.loop = interrupt;
			this.speed = speed;
			return true;
		}
		
		public boolean play(int id, float volume, boolean interrupt, float speed, boolean forceUnmute) {
			this.method = 7;
			this.id = id;
			this.volume = volume;
			this.loop = interrupt;
			this.speed = speed;
			this.forceUnmute = forceUnmute;
			return true;
		}

		public void stop(int id) {
			this.method = 8;
			this.id = id;			
		}
		
		/**
		 * Only the code is set; id and the other fields keep stale values, which case 9 ignores.
		 */
		public void stopAll() {
			this.method = 9;
		}
		
		public void mute(int id) {
			this.method = 10;
			this.id = id;
		}
		
		public void muteAll() {
			this.method = 11;
		}
		
		public void unmuteAll() {
			this.method = 12;
		}

		@Override
		public void playAttackSound(Weapon weapon) {
			this.method = 13;
			this.weapon = weapon;
		}
		
		@Override
		public void playInAttackSound(Weapon weapon) {
			this.method = 14;
			this.weapon = weapon;
		}

		@Override
		public void unload(int id) {
			this.method = 15;
			this.id = id;
		}

		@Override
		public boolean hasPassed(int id, long current) {
			return soundManager.hasPassed(id, current);
		}
		
		public int size() {
			return soundManager.size();
		}

		@Override
		public Set<Integer> getIgnoredSet() {
			return soundManager.getIgnoredSet();
		}

		@Override
		public void setLastPlay(int id) {
			soundManager.setLastPlay(id);
		}
	}

}
