/*
 * Loads the textures of the character screen and skill tree once, when the class is first used,
 * and also exposes two textures shared with other screens. Each loaded texture has mipmapping
 * turned off in the static block that follows its field. Static initialisers run in textual order,
 * so each texture already exists when its setMipmap call runs.
 */
package com.threed.jpct.games.rpg.ui.character;

import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

public class CharacterTextures {

	/**
	 * These two are aliases, not new loads: the character screen reuses the inventory background
	 * and the generic button texture.
	 */
	public static final Texture SCREEN_BACK = InventoryTextures.INVENTORY_BACK;

	public static final Texture BUTTON = MiscTextures.GENERIC_BUTTON;
	
	public static final Texture SKILL_TREE = ManagerProvider
			.getManager(ContentManager.class).readTexture(
					"skilltree/slate.png",
					new TextureConfig(true, true, true, true));

	static {
		SKILL_TREE.setMipmap(false);
	}

	public static final Texture TREE_PARTS = ManagerProvider.getManager(
			ContentManager.class).readTexture("skilltree/treeparts.png",
			new TextureConfig(true, true, true, true));

	static {
		TREE_PARTS.setMipmap(false);
	}

	public static final Texture SKILL_ICON = ManagerProvider.getManager(
			ContentManager.class).readTexture("ui/skills.png",
			new TextureConfig(true, true, true, true));

	static {
		SKILL_ICON.setMipmap(false);
	}

	public static final Texture SKILL_ICON_HIGHLIGHT = ManagerProvider
			.getManager(ContentManager.class).readTexture("ui/skills2.png",
					new TextureConfig(true, true, true, true));

	static {
		SKILL_ICON_HIGHLIGHT.setMipmap(false);
	}

	/**
	 * SkillTreeTabs swaps between TOP_BUTTON and TOP_BUTTON_PRESSED to mark the selected tab.
	 */
	public static final Texture TOP_BUTTON = ManagerProvider
			.getManager(ContentManager.class).readTexture("skilltree/button.png",
					new TextureConfig(true, true, true, true));

	static {
		TOP_BUTTON.setMipmap(false);
	}
	
	public static final Texture TOP_BUTTON_PRESSED = ManagerProvider
			.getManager(ContentManager.class).readTexture("skilltree/button_pressed.png",
					new TextureConfig(true, true, true, true));

	static {
		TOP_BUTTON_PRESSED.setMipmap(false);
	}

}
