/*
 * Loads the four book textures once, when the class is first used: two roll textures read with a
 * shared TextureConfig and mipmapping turned off, the page paper with default settings, and a
 * bookmark texture with clamping on.
 */
package com.threed.jpct.games.rpg.ui.book;

import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.texture.TextureConfig;

public class BookTextures {

	/**
	 * The quest book roll
	 */
	public static final Texture QUEST_BOOK;

	/**
	 * The quest book roll, active state
	 */
	public static final Texture QUEST_BOOK_ACTIVE;

	/**
	 * The bookmark
	 */
	public static final Texture MARK;
	
	/**
	 * The basic page texture
	 */
	public static final Texture PAGE;
	
	static {
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		TextureConfig config = new TextureConfig(true, true, true, false);
		Texture tex = cm.readTexture("book/roll.png", config);
		tex.setMipmap(false);
		QUEST_BOOK = tex;
		tex = cm.readTexture("book/roll2.png", config);
		tex.setMipmap(false);
		QUEST_BOOK_ACTIVE = tex;
		tex = cm.readTexture("book/paper.png");
		PAGE = tex;
		tex = cm.readTexture("book/mark.png");
		// Clamping stops the bookmark texture from repeating at its edges.
		tex.setClamping(true);
		MARK = tex;
	}
	
}
