/*
 * Loads every menu texture once, in a static initializer that runs on first use of the class. The
 * button, frame and five picture textures are all read through the ContentManager with the same
 * TextureConfig and mipmapping turned off. In low-memory mode the pictures come from "_lq" files,
 * and MENU_BACK simply reuses the inventory body background.
 */
package com.threed.jpct.games.rpg.ui.menu;

import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

/**
 * Contains all textures used in the menu GUI.
 */
public class MenuTextures {

	/**
	 * Five picture slots; CharacterQuestionWindow.setIndex maps question indices onto them.
	 */
	public static Texture[] IMAGE = new Texture[5];
	public static Texture MENU_BACK;
	public static Texture BUTTON;
	public static Texture FRAME;

	static {
		MENU_BACK = InventoryTextures.BODY_BACK;
		String suffix;
		// The suffix applies only to the five picture files, not to the button or frame.
		if (Settings.lowMemoryMode) {
			suffix = "_lq";
		} else {
			suffix = "";
		}

		ContentManager content = ManagerProvider.getManager(ContentManager.class);
		TextureConfig config = new TextureConfig(true, true, true, true);

		Texture tmp = content.readTexture("ui/menu_button.png", config);
		tmp.setMipmap(false);
		BUTTON = tmp;

		tmp = content.readTexture("ui/frame.png", config);
		tmp.setMipmap(false);
		FRAME = tmp;

		tmp = content.readTexture("ui/leaving" + suffix + ".png", config);
		tmp.setMipmap(false);
		IMAGE[0] = tmp;
		tmp = content.readTexture("ui/hopes" + suffix + ".png", config);
		tmp.setMipmap(false);
		IMAGE[1] = tmp;
		tmp = content.readTexture("ui/apprentice" + suffix + ".png", config);
		tmp.setMipmap(false);
		IMAGE[2] = tmp;
		tmp = content.readTexture("ui/farewell" + suffix + ".png", config);
		tmp.setMipmap(false);
		IMAGE[3] = tmp;
		tmp = content.readTexture("ui/road" + suffix + ".png", config);
		tmp.setMipmap(false);
		IMAGE[4] = tmp;
	}
}
