/*
 * Maps a small fixed set of color names to colors and indices, and makes per-color weapon textures
 * on demand, registering each in the TextureManager under a name built from the color.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.entities.Entity;

public class Coloring {

	/**
	 * The index of an entry is its position in this list; index 0 is "none" with a null color.
	 */
	private static FastList<ColorContainer> colors = new FastList<ColorContainer>();
	
	static {
		colors.add(new ColorContainer("none", null));
		colors.add(new ColorContainer("brown",new RGBColor(255, 190, 170)));
		colors.add(new ColorContainer("grey",new RGBColor(120, 120, 120)));
		colors.add(new ColorContainer("golden",new RGBColor(240, 180, 50)));
		colors.add(new ColorContainer("purple",new RGBColor(75, 0, 140)));
		colors.add(new ColorContainer("red",new RGBColor(255, 0, 0)));
	}
	
	/**
	 * Returns null for index 0.
	 */
	public static RGBColor getColor(int index) {
		return colors.get(index).color;
	}
	
	public static String getTextureName(Entity en) {
		// White is used when the entity or its color is null.
		RGBColor color = RGBColor.WHITE;
		
		if (en != null && en.getColor() != null) {
			color = en.getColor();
		}
		
		TextureManager tm = TextureManager.getInstance();
		
		// The texture name is built from the ARGB value, so each distinct color gets one texture,
		// created through the ContentManager on first use and found in the TextureManager
		// afterwards.
		String tex = "weapon_"+color.getARGB();
		if (tm.containsTexture(tex)) {
			return tex;
		} else {
			ContentManager cm = ManagerProvider.getManager(ContentManager.class);
			Texture tt = cm.getTexture(color.getRed(), color.getGreen(), color.getBlue());
			tm.addTexture(tex, tt);
			return tex;
		}			
	}
	
	public static int getIndex(String name) {
		// Name comparison ignores case, so "Red" finds index 5.
		for (int i = 0; i <colors.size(); i++) {
			String tex = colors.get(i).label;
			if (tex.equalsIgnoreCase(name)) return i;
		}
		// Unknown or null names fall back to index 0, "none".
		return 0;
	}
	
	private static class ColorContainer {

		public String label;
		public RGBColor color;
		
		public ColorContainer(String label, RGBColor color) {
			this.label = label;
			this.color = color;
		}
		
	}
}
