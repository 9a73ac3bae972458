/*
 * Central table of game tuning values that the rest of the game reads statically. The final
 * primitive fields are constants that Java copies into the classes that use them, so changing one
 * means rebuilding those classes. The non-final fields, mostly grouped under configurable options,
 * are shared defaults that other code may reassign at run time.
 */
package com.threed.jpct.games.rpg.config;

public class Settings {

	/**
	 * Evaluates to 600000; the product is computed in int and widened to long, well inside int
	 * range.
	 */
	public static final long RESTOCK_TIMEOUT = 10 * 60 * 1000;

	public static final int RESTING_PRICE = 20;

	public static final float WEAPON_RANGE_TARGET_ADD = 70f;

	public static final float WEAPON_RANGE_ADD = 20f;

	public static final float RANDOM_SCALE_MAX = 0.75f;

	public static final int MARKER_WIDTH = 16;
	
	public static final float ATTACK_DISTANCE_RAGE_MULTIPLIER = 3f;

	public static final float ATTACK_DISTANCE_MULTIPLIER = 2f;

	public static final float PICK_DISTANCE = 240f;

	public static final float HEALING_DISTANCE = 400f;

	public static final float DUNGEON_MAX_DISTANCE = 1420;

	public static final float MAGIC_DOOR_DISTANCE = 310;

	public static final int PLANT_ID_OFFSET = 1001;

	public static final float PAGE_TURN_DELAY = 50;

	public static final boolean SELF_MANAGED_RENDERING = false;

	public static final float RUNNING_MULTIPLIER = 1.3f;

	public static final float MINIMAL_DAMAGE_FACTOR = 0.3f;

	public static final float ROCK_MARKER_SCALE = 1.0f;

	public static final float TREE_MARKER_SCALE = 0.2f;

	/**
	 * Evaluates to 1200000 and, unlike the long timeouts, is typed int.
	 */
	public static final int PLANT_GROWTH_TIME = 20 * 60 * 1000;

	public static final float RANGED_WEAPON_TIMEOUT_MUL = 1.5f;

	public static final long RELOAD_TIMEOUT = 500;

	public static final int MAX_ITERATIONS = 130;

	public static final int COLLISION_MESH_DETAILS = 6;

	public static final float RAGE_COUNT_MULTIPLIER = 1f;

	public static final float APPROX_HEIGHT_DISTANCE = 0;

	public static final int INVINCIBLE_DAMAGE = 5;

	public static final float EVIL_NPC_DAMAGE_MODIFIER = 1.4f;

	public static final float EVIL_DAMAGE_MODIFIER = 0.8f;

	public static final int ACCURATE_HEIGHT_TICK_COUNT = 30;

	public static final int HEIGHT_MAP_SIZE = 1000;

	public static final boolean LIGHT_SOURCE_CULLING = true;

	public static final long LEAF_DROP_TIME = 10 * 1000;

	/**
	 * Unlike its neighbours this field is not final, so it is not a constant and can be reassigned
	 * at run time.
	 */
	public static float DUNGEON_DISTANCE_DIVIDER = 5f;

	public static final float DUNGEON_SCALE = 7.1f;

	public static final float DUNGEON_Y_POS = -48.364845f;

	public static final float GRASS_DELTA = 150f;

	public static final float GRASS_DISTANCE = 1500f;

	public static final float ESCAPE_MULTIPLIER = 2f;

	public static final long ESCAPE_TIME = 8 * 1000;

	public static final float TAUNT_ANGLE = 0.4f;

	public static final float TAUNT_RANGE = 200f;

	public static final float WAIT_RESOLVED_DISTANCE = 350;

	public static final float WAIT_DISTANCE = 250;

	public static final float PATH_PAUSE_DISTANCE = 270;

	public static final long TARGET_REROUTE_DELAY = 950;

	public static final float GROUP_DISTANCE = 2;

	public static final float FOV = 1.5f;

	/**
	 * Computed in double as pi divided by 3 and narrowed to float, about 1.0472.
	 */
	public static final float VIEW_ANGLE = (float) Math.PI / 3f;

	public static final boolean OLD_ROCKS = false;

	public static final boolean DETECT_OBSTACLES = true;

	public static final float BIRD_PROBABILITY = 0.002f;

	public static final int BIRD_COUNT = 3;

	public static final float MOVE_SPEED = 6f;

	/**
	 * Final despite the lower-case name, so it is a fixed constant like the upper-case fields.
	 */
	public final static boolean multiThreaded = false;

	public final static boolean enableEditor = true;

	public static final boolean PROSPECTIVE_AI = true;

	public static final float NUGGET_VALUE = 24;

	public static final boolean HQ_TEXTURES = true;

	public static final int TORCH_RED = 250;

	public static final int TORCH_GREEN = 250;

	public static final int TORCH_BLUE = 150;

	public static final float TORCH_RADIUS = 80f;

	public static final int REGENERATION_TIMEOUT = 3000;

	public static final boolean HIDDEN_SURFACE_REMOVAL = true;

	public static final int TICK_RATE = 20;

	public static final int DEFAULT_DURATION = 500;

	public static final long CLICK_LENGTH = 300;

	// ms
	public static final long MELEE_TIMEOUT = 200;

	// ms
	public static final int WEAPON_SWITCH_TIMEOUT = 900;

	// ms
	public static final int WEAPON_TIMEOUT = 1200;

	// ms
	public static final int WEAPON_WALK_TIMEOUT = 400;

	// ms
	public static final long NPC_HEAL_RATE = 5 * 1000;

	// ms
	public static final long NPC_HEAL_TIMEOUT = 20 * 1000;

	// gold
	public static final int STARTING_GOLD = 50;

	public static final boolean MULTI_THREADED_SOUNDS = true;

	public static final int HEALTH_PER_LEVEL = 12;



	// <--- Configurable options
	public static boolean FAST_TRAVEL = false;

	/**
	 * From here through TRANSFER_URL every field is non-final. Their initial values are only
	 * defaults that other code may overwrite.
	 */
	public static boolean DEBUG_MOVE_FAST = false;

	public static boolean yInverted = false;

	public static int controlSensivity = 2;

	/**
	 * Movie2D compares this with the id that LanguageSupport.getLanguageId returns for each text
	 * element, to pick the cutscene text.
	 */
	public static int language = 0;

	public static boolean musicSilent = false;

	public static boolean leftHandMode = false;

	public static boolean RELEASE_VERSION = true;

	public static boolean lowMemoryMode = false;

	public static boolean simpleFont = false;

	public static boolean autoAim = true;

	public static boolean improvedTreeCollisions = true;

	public static boolean HIT_THEM_HARD = false;

	public static boolean DETECT_LANGUAGE = true;

	public static boolean DETECT_CLICKS = true;

	public static boolean cameraSmoothing = true;

	public static boolean complexGrass = true;

	public static boolean ALPHA_BLENDED_TREES = true;

	public static boolean STIPPLED_ALPHA = true;

	public static boolean collisions = true;

	/**
	 * Read once when Settings is initialized: the transfer.url system property if it is set,
	 * otherwise the built-in default. Setting the property later does not change this field.
	 */
	public static String TRANSFER_URL = System.getProperty("transfer.url", "http://transfer-server.example/debug/transfer.php");

	// <-- End configurable options

	public static final boolean FRAME_COUNTER = false;

	/**
	 * Like the configurable block, these three flags are non-final and may be switched at run
	 * time, while FRAME_COUNTER just above is a fixed constant.
	 */
	public static boolean GOD_MODE = false;

	public static boolean UNLOCKED = false;

	public static boolean ALLOW_ITEM_DROPS_FROM_QUICKSLOTS = false;

}
