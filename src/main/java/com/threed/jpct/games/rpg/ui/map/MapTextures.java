/*
 * Holds the map screen's textures as static fields, loaded by the static initializer when the
 * class is first used. Two fields reuse inventory textures instead of loading their own. Every
 * texture loaded here has mipmapping turned off.
 */
package com.threed.jpct.games.rpg.ui.map;

import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

public class MapTextures {

	public static Texture MAP_BACK = InventoryTextures.BODY_BACK;

	public static Texture SCREEN_BACK = InventoryTextures.INVENTORY_BACK;

	public static Texture MAP_STENCIL = null;

	public static Texture MAP = null;

	public static Texture MAP_BORDER = null;

	public static Texture ARROW = null;

	public static Texture COMPASS = null;

	public static Texture MARKER = null;

	static {
		ContentManager cman = ManagerProvider.getManager(ContentManager.class);
		// One config object is shared by all textures here except the map, which gets its own
		// config that differs only in the last flag.
		TextureConfig npot = new TextureConfig(true, true, true, false);
		Texture tex = cman.readTexture("ui/mapstencil.png", npot);
		tex.setMipmap(false);
		MAP_STENCIL = tex;
		tex = cman.readTexture("ui/map.png", new TextureConfig(true, true, true, true));
		tex.setMipmap(false);
		MAP = tex;
		tex = cman.readTexture("ui/mapborder.png", npot);
		tex.setMipmap(false);
		MAP_BORDER = tex;
		tex = cman.readTexture("ui/arrow.png", npot);
		tex.setMipmap(false);
		ARROW = tex;
		tex = cman.readTexture("ui/compass.png", npot);
		tex.setMipmap(false);
		COMPASS = tex;
		tex = cman.readTexture("ui/marker.png", npot);
		tex.setMipmap(false);
		MARKER = tex;
	}

}
