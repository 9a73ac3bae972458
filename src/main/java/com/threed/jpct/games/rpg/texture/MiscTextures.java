/*
 * Loads a fixed set of UI, effect and material textures once, when the class is first initialized,
 * and exposes them as constants. Four effect textures are also registered by name in the global
 * TextureManager. On demand, it builds tiny single-color textures and caches them by their packed
 * RGB value. The static block needs ManagerProvider to already supply a ContentManager when the
 * class is first used.
 */
package com.threed.jpct.games.rpg.texture;

import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.util.TextureUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a common set of textures that may be used by
 * various parts of the engine/demo.
 */
public class MiscTextures {
	
	/**
	 * Keyed by the packed RGB int of the requested color. It is only read and written inside the
	 * synchronized getTexture.
	 */
	private static Map<Integer, Texture> coloredTextures = new HashMap<Integer, Texture>();

	public static final Texture ATTACK;
	public static final Texture SKULL;
	public static final Texture GEAR;
	public static final Texture GENERIC_BUTTON;
	public static final Texture FRAME;
	public static final Texture EXIT;
	public static final Texture REST;
	public static final Texture BUBBLE;
	public static final Texture BAR;
	public static final Texture BLOOD;
	public static final Texture SPARK;
	public static final Texture FEATHER;
	public static final Texture DAMAGE_TOP;
	public static final Texture DAMAGE_LEFT;
	public static final Texture BLOB;
	public static final Texture FIRE;
	public static final Texture CRYSTAL;
	public static final Texture LEVER;
	public static final Texture METAL;
	public static final Texture WOOD;
	public static final Texture STONES;
		
	static {
		ContentManager contentManager = ManagerProvider.getManager(ContentManager.class);
		// Arguments are useAlpha, clamp, compress and ETC compression. genericOne and alphaClamped
		// differ only in the ETC flag, and genericTwo uses neither alpha nor clamping.
		TextureConfig genericOne = new TextureConfig(true, true, true, false);
		TextureConfig alphaClamped = new TextureConfig(true, true, true, true);
		TextureConfig genericTwo = new TextureConfig(false, false, true, false);
		ATTACK = contentManager.readTexture("ui/attack.png", alphaClamped);
		// Mipmapping is turned off for every texture read with alphaClamped. The textures read
		// with other configs keep their default.
		ATTACK.setMipmap(false);
		SKULL = contentManager.readTexture("ui/skull.png", alphaClamped);
		SKULL.setMipmap(false);
		GEAR = contentManager.readTexture("ui/gear.png", alphaClamped);
		GEAR.setMipmap(false);
		GENERIC_BUTTON = contentManager.readTexture("ui/uibutton.png", alphaClamped);
		GENERIC_BUTTON.setMipmap(false);
		FRAME = contentManager.readTexture("ui/windowframe.png", alphaClamped);
		FRAME.setMipmap(false);
		EXIT = contentManager.readTexture("ui/exit.png", alphaClamped);
		EXIT.setMipmap(false);
		REST = contentManager.readTexture("ui/rest.png", alphaClamped);
		REST.setMipmap(false);
		BUBBLE = contentManager.readTexture("ui/bubble.png", alphaClamped);
		BUBBLE.setMipmap(false);
		BAR = contentManager.readTexture("ui/lifebar.png", alphaClamped);
		BAR.setMipmap(false);
		BLOOD = contentManager.readTexture("misc/blood.png", alphaClamped);
		BLOOD.setMipmap(false);
		SPARK = contentManager.readTexture("misc/spark.png", alphaClamped);
		SPARK.setMipmap(false);
		FEATHER = contentManager.readTexture("misc/feather.png", alphaClamped);
		FEATHER.setMipmap(false);
		DAMAGE_TOP = contentManager.readTexture("misc/damage.png", alphaClamped);
		DAMAGE_TOP.setMipmap(false);
		DAMAGE_LEFT = contentManager.readTexture("misc/damage_left.png", alphaClamped);
		DAMAGE_LEFT.setMipmap(false);
		BLOB = contentManager.readTexture("misc/blob.png", genericOne);
		FIRE = contentManager.readTexture("fire.png", genericTwo);
		CRYSTAL = contentManager.readTexture("crystal.png", genericOne);
		LEVER = contentManager.readTexture("lever.png", genericTwo);		
		// No config is given here, so these use whatever the ContentManager's single-argument
		// readTexture applies.
		METAL = contentManager.readTexture("metal.png");
		WOOD = contentManager.readTexture("int_wood.png");
		// Registering under these names lets other code fetch the textures from the TextureManager
		// by name instead of through these constants.
		TextureManager.getInstance().addTexture("blood", BLOOD);
		TextureManager.getInstance().addTexture("blob", BLOB);
		TextureManager.getInstance().addTexture("spark", SPARK);
		TextureManager.getInstance().addTexture("feather", FEATHER);
		// Read through a second ManagerProvider lookup rather than the local contentManager, after
		// the name registrations.
		STONES = ManagerProvider.getManager(ContentManager.class).readTexture("ruinwall.jpg");
	}
	
	/**
	 * Returns a 4x4 texture recolored as requested. Textures are cached per
	 * color. That is, the texture returned for two requests for the same
	 * color will be the same instance.
	 */
	public synchronized static Texture getTexture(RGBColor color) {
		
		// Two colors with the same packed RGB value share one cached texture, so changing a
		// returned texture affects every caller asking for that color.
		Integer rgb = color.getRGB();
		Texture texture = coloredTextures.get(rgb);
		if (texture == null) {
			texture = new Texture(4, 4, 255);
			// Fills the new 4x4 texture with the requested color before it is cached, so cached
			// entries are always already recolored.
			TextureUtils.recolor(texture, color);
			texture.setMipmap(false);
			coloredTextures.put(rgb, texture);
		}
		return texture;
	}

}
