/*
 * Declares the sound contract shared by the audio-playing manager and the silent one. Each id
 * constant is an index into per-sound arrays, so ids run 0 to 87 without gaps and an
 * implementation's load order must follow them. Positional play overloads take a source plus the
 * listener's position and facing, or an Entity and the Player, and the simpler ones take a plain
 * volume.
 */
package com.threed.jpct.games.rpg.sound;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Weapon;

import java.util.Set;

/**
 * A simple wrapper around different actual implementations. Associates sounds with
 * hard coded int values. 
 */
public interface SoundManager {
	
	/**
	 * Interface fields are implicitly public static final; each value is the sound's position in
	 * the load order, so inserting one here means renumbering everything after it.
	 */
	static final int NIGTHINGALE = 0;
	static final int CARDINAL = 1;
	static final int FINCH = 2;
	static final int VULTURE = 3;
	static final int BIRDS_1 = 4;
	static final int BIRDS_2 = 5;
	static final int STEPS = 6;
	static final int RAIN = 7;
	static final int SWORD_SLASH = 8;
	static final int BOW = 9;
	static final int STEPS_STONE = 10;
	static final int DOOR = 11;
	static final int FIRE = 12;
	static final int CLICK = 13;
	static final int RUSTLE = 14;
	static final int PLANT = 15;
	static final int CREAK = 16;
	static final int PAGE_TURN = 17;
	
	static final int GOBLIN_TAUNT = 18;
	static final int DEATH_1 = 19;
	static final int HIT_1 = 20;
	static final int AXE = 21;
	static final int MONEY = 22;
	static final int PAIN = 23;
	static final int BUBBLES = 24;
	static final int GULP = 25;
	
	static final int INSECT_TAUNT = 26;
	static final int INSECT_HIT = 27;
	static final int INSECT_DEATH = 28;
	static final int ROAR = 29;
	static final int WRAITH_TAUNT = 30;
	static final int WRAITH_HIT= 31;
	static final int WRAITH_DEATH = 32;
	static final int KNIGHT_ATTACK = 33;
	static final int SLAP = 34;
	static final int ENEMY_SWORD = 35;
	static final int DEMON_TAUNT = 36;
	static final int DEMON_HIT = 37;
	static final int DEMON_DEATH = 38;
	static final int DOOR_RATTLE = 39;
	static final int SNAKE_TAUNT = 40;
	static final int SNAKE_ATTACK = 41;
	static final int SNAKE_HIT = 42;
	static final int SNAKE_DEATH = 43;
	static final int ONTRA_TAUNT = 44;
	static final int ONTRA_ATTACK = 45;
	static final int ONTRA_HIT = 46;
	static final int ONTRA_DEATH = 47;
	static final int MAGIC_ATTACK = 48;
	static final int DEATH_KNIGHT_TAUNT = 49;
	static final int BLOCKED = 50;
	static final int MISS = 51;
	static final int PLAYER_AXE = 52;
	static final int LEVEL_UP = 53;
	static final int TADA = 54;
	static final int WINGS = 55;
	static final int WRITING = 56;
	
	static final int GIRLS_PAIN = 57;
	static final int SPEECH = 58;
	static final int GIRLS_SPEECH = 59;
	static final int STAIRS = 60;
	static final int KIDS_SPEECH = 61;
	static final int KIDS_PAIN = 62;
	static final int LEVER = 63;
	static final int UNLOCK = 64;
	static final int CHEST_LOCKED = 65;
	
	static final int ORC_TAUNT = 66;
	static final int ORC_HIT = 67;
	static final int ORC_DEATH = 68;
	
	static final int WORG_TAUNT = 69;
	static final int WORG_HIT = 70;
	static final int WORG_ATTACK = 71;
	static final int WORG_DEATH = 72;
	static final int DROP_1 = 73;
	static final int DROP_2 = 74;
	static final int DROP_3 = 75;
	static final int SCRATCH = 76;
	static final int CHAINS = 77;
	static final int CRYSTAL = 78;
	static final int WIND = 79;
	static final int BUTTON_CLICK = 80;
	static final int FLOPPY = 81;
	static final int DUNGEON_SOUND = 82;
	static final int HEART_BEAT = 83;
	static final int SQUEAK = 84;
	static final int WEAPON_CHANGE = 85;
	static final int BONES_RATTLE = 86;
	static final int BEE = 87;

	/**
	 * Stops new sounds from starting; what happens to running loops is left to the implementation.
	 */
	void muteAll();

	/**
	 * A positional play with the implementation's default volume, range and no loop.
	 */
	void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir);
	
	void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume);
	
	/**
	 * Uses the entity's position as the source and the player as listener; attenuate picks
	 * distance-only volume instead of left/right panning in the audio-playing manager.
	 */
	void play(int id, Entity entity, Player pl, float volume, float range, boolean attenuate, boolean loop);

	void play(int id, Entity entity, Player pl, float speed);
	
	void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume, float range, boolean attenuate, boolean loop);
	
	void play(int id, SimpleVector source, SimpleVector cam, SimpleVector camDir, float volume, float range, boolean attenuate, boolean loop, float speed);
	
	/**
	 * A non-positional play; its return value is fixed per implementation, not a report of
	 * success.
	 */
	boolean play(int id, float volume, boolean loop);
	
	boolean play(int id, float volume, boolean loop, float speed);

	/**
	 * ignoreMute lets this one start while muteAll is in effect.
	 */
	boolean play(int id, float volume, boolean loop, float speed, boolean ignoreMute);

	/**
	 * Stops a looping sound by id; one-shots are not affected in the audio-playing manager.
	 */
	void stop(int id);
	
	void stopAll();

	void unmuteAll();

	/**
	 * Pauses a running loop so a later looping play of the same id can resume it.
	 */
	void mute(int id);
	
	/**
	 * Unloads a sound.
	 * 
	 * @param id The sound's id
	 */
	void unload(int id);

	void playAttackSound(Weapon weapon);

	void playInAttackSound(Weapon weapon);

	/**
	 * True once at least time has elapsed since the id last started or was marked by setLastPlay.
	 */
	boolean hasPassed(int id, long time);

	/**
	 * The number of id slots, which bounds valid ids.
	 */
	int size();

	/**
	 * A set of sound ids that implementations return; the audio-playing manager gives BIRDS_1,
	 * STEPS_STONE and FIRE.
	 */
	Set<Integer> getIgnoredSet();

	/**
	 * Records the id as just played without playing it, which restarts the hasPassed wait.
	 */
	void setLastPlay(int id);

}
