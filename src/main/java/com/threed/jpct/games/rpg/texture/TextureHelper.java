/*
 * Draws numbers onto a FrameBuffer, either as 5x9 digit tiles from the texture registered as
 * "font" or as red text through a GLFont fetched on first use. It also derives the "_hq" variant
 * of a texture file name. Both drawing resources are cached in static fields after the first
 * lookup.
 */
package com.threed.jpct.games.rpg.texture;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.gui.TextBlitter;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;

/**
 * Some helper methods to blit numbers and to derive high quality texture names
 */
public class TextureHelper {

	private static Texture font = null;
	private static GLFont largeFont = null;
	
	public static void blitNumber(FrameBuffer frameBuffer, int number, int x, int y) {
		if (font == null) {
			font = TextureManager.getInstance().getTexture("font");
		}
		
		// Finds the largest power of ten not above the number. For 347: 347/10 is 34, 347/100 is
		// 3, 347/1000 is 0, so steps becomes 100. For 0 the first test already gives 0, so steps
		// is 1 and a single zero is drawn.
		int steps = 10;
		for (int div = 10; div <= 10000; div *= 10) {
			if (number / div == 0) {
				steps = div / 10;
				break;
			}
		}
		
		while (steps > 0) {
			int tile = number / steps;
			// The digit selects its tile by its x offset, digit times 5, in the font texture. Each
			// digit is drawn 5 pixels to the right of the previous one, so 347 draws tiles 3, 4
			// and 7.
			frameBuffer.blit(font, tile*5, 0, x, y, 5, 9, true);
			number -= tile*steps;
			x += 5;
			steps /= 10;			
		}
	}
	
	public static void blitLargeNumber(FrameBuffer frameBuffer, int number, int x, int y) {
		if (largeFont == null) {
			largeFont = ManagerProvider.getManager(FontProvider.class).getFont(20, true);
		}
		TextBlitter.blitText(largeFont, frameBuffer, String.valueOf(number), x, y, RGBColor.RED);
	}

	public static String hq(String texName) {
		// Inserts "_hq" before the last dot: "rock.png" becomes "rock_hq.png" and "a.b.png"
		// becomes "a.b_hq.png". A name without a dot is returned unchanged.
		int lastPos = texName.lastIndexOf(".");
		if (lastPos != -1) {
			return texName.substring(0, lastPos) + "_hq" + texName.substring(lastPos);
		}
		else {
			return texName;
		}
	}

}
