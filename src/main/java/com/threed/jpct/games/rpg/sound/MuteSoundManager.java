/*
 * A SoundManager that makes no sound: every method does nothing or returns a fixed value. Most
 * play overloads that return a value report true, while hasPassed always allows, size is 0 and the
 * ignored set is empty, so callers run their normal sound logic without any audio output.
 */
package com.threed.jpct.games.rpg.sound;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Weapon;

import java.util.HashSet;
import java.util.Set;

public class MuteSoundManager implements SoundManager {

	public void muteAll() {		
	}

	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir) {
	}

	@Override
	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume) {		
	}

	/**
	 * Returns false here, unlike the three- and four-argument play overloads, which return true.
	 */
	public boolean play(int id, float volume, boolean loop, float speed, boolean ignoreMute) {		
		return false;
	}

	public void stop(int id) {		
	}

	@Override
	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume, float range, boolean attenuate, boolean loop) {		
	}

	public boolean play(int id, float volume, boolean loop) {
		return true;
	}

	public void unmuteAll() {		
	}

	@Override
	public boolean play(int id, float volume, boolean loop, float speed) {
		return true;
	}

	@Override
	public void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume, float range, boolean attenuate, boolean loop, float speed) {		
	}

	@Override
	public void stopAll() {		
	}

	@Override
	public void mute(int id) {		
	}

	public void unload(int id) {		
	}

	public void playAttackSound(Weapon weapon) {
	}

	public void playInAttackSound(Weapon weapon) {
	}

	public void play(int id, Entity entity, Player pl, float volume, float range, boolean attenuate, boolean loop) {		
	}

	/**
	 * Always true, so code that throttles sounds on this never waits.
	 */
	public boolean hasPassed(int id, long time) {
		return true;
	}

	/**
	 * Zero, so a loop over size() ids does nothing.
	 */
	public int size() {
		return 0;
	}

	public void play(int id, Entity entity, Player pl, float speed) {		
	}

	/**
	 * A new empty set on each call, which callers can modify freely.
	 */
	public Set<Integer> getIgnoredSet() {
		return new HashSet<Integer>();
	}

	public void setLastPlay(int id) {		
	}

}
