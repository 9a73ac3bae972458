/*
 * Holds views used in many places: the fire view is loaded once at class initialization and
 * textured with the fire texture.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.util.TextureUtils;

/**
 * Provides views that are used often in the game.
 */
public class SharedViews {
    
    public static final ViewObject FIRE = ManagerProvider.getManager(ContentManager.class).readViewObject("fire.md2", 0.3905f, 0);
    
    static {
        // The field initializer above runs first, and the texture is registered under "fire"
        // before setTexture looks it up by that name.
        TextureUtils.add("fire", MiscTextures.FIRE);
        FIRE.setTexture("fire");        
    }
    
}
