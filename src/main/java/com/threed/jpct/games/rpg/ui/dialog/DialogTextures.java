/*
 * Loads the dialog background and the left and right arrow textures once, in the static
 * initializer that runs when the class is first used. Each is read through the ContentManager with
 * one shared TextureConfig, and mipmapping is turned off on each.
 */
package com.threed.jpct.games.rpg.ui.dialog;

import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.texture.TextureConfig;

public class DialogTextures {
	
	public static Texture DIALOG_BACK;
	public static Texture LEFT_ARROW;
	public static Texture RIGHT_ARROW;
	
	static {
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		TextureConfig tc = new TextureConfig(true, true, true, true);
		
		Texture db = cm.readTexture("ui/dialog.png", tc);
		db.setMipmap(false);
		DIALOG_BACK = db;
		
		Texture la = cm.readTexture("ui/left.png", tc);
		la.setMipmap(false);
		LEFT_ARROW = la;
		
		Texture ra = cm.readTexture("ui/right.png", tc);
		ra.setMipmap(false);
		RIGHT_ARROW = ra;
	}

}
