/*
 * Renders and measures text on a FrameBuffer, using either a font passed in or a default GLFont.
 * Every call first runs checkFont, which fetches the default font from the FontProvider on first
 * use. The blitText variants skip lines that fall fully off the buffer vertically, and they strip
 * trailing spaces and newlines before drawing.
 */
package com.threed.jpct.games.gui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.gui.glfont.Rectangle;
import com.threed.jpct.games.rpg.ManagerProvider;

/**
 * Static convenience class to render text to a FrameBuffer.
 */
public class TextBlitter {

	private static GLFont font = null;

	/**
	 * One rectangle shared by all getBounds calls, which pass it to getStringBounds.
	 */
	private static Rectangle tmpRectangle = new Rectangle();

	static public GLFont create(int mode) {
		FontProvider fontProvider = ManagerProvider.getManager(FontProvider.class);
		return fontProvider.getFont(mode, true);
	}

	static public int getWidth(String text) {
		return getBounds(text).width;
	}

	static public int getWidth(GLFont font, String text) {
		return getBounds(font, text).width;
	}

	static public Rectangle getBounds(String text) {
		checkFont();
		return font.getStringBounds(text, tmpRectangle);
	}

	static public int getHeight() {
		checkFont();
		return font.getFontHeight();
	}

	static public Rectangle getBounds(GLFont font, String text) {
		checkFont();
		return font.getStringBounds(text, tmpRectangle);
	}

	static public void blitText(FrameBuffer buffer, String text, int x, int y) {
		checkFont();
		// y is treated as the top of the text: the text is drawn about two thirds of a font height
		// lower, and the call is skipped when that point lies below the buffer or the text ends
		// above it. Example: a font height of 18 gives f1 = 6 and s = 12, so the text is drawn at
		// y + 12 and is skipped when y > height + 12 or y < -24.
		int f1 = font.getFontHeight() / 3;
		int s = f1 * 2;
		if (y - s > buffer.getHeight() || (f1 * 4) + y < 0) {
			return;
		}
		font.blitString(buffer, clean(text), x, y + s, 255, (RGBColor) null);
	}

	static public void blitText(FrameBuffer buffer, String text, int x, int y, int size, int color) {
		checkFont();
		int f1 = font.getFontHeight() / 3;
		int s = f1 * 2;
		if (y - s > buffer.getHeight() || (f1 * 4) + y < 0) {
			return;
		}

		font.blitString(buffer, clean(text), x, y + s, 255, (RGBColor) null);
	}

	static public void blitText(FrameBuffer buffer, String text, int x, int y, RGBColor color) {
		checkFont();
		int f1 = font.getFontHeight() / 3;
		int s = f1 * 2;
		if (y - s > buffer.getHeight() || (f1 * 4) + y < 0) {
			return;
		}

		font.blitString(buffer, clean(text), x, y + s, 255, color);
	}

	static public void blitText(GLFont font, FrameBuffer buffer, String text, int x, int y, RGBColor color) {
		checkFont();
		int f1 = font.getFontHeight() / 3;
		int s = f1 * 2;
		if (y - s > buffer.getHeight() || (f1 * 4) + y < 0) {
			return;
		}

		font.blitString(buffer, clean(text), x, y + s, 255, color);
	}

	static private void checkFont() {
		if (font == null) {
			FontProvider fontProvider = ManagerProvider.getManager(FontProvider.class);
			font = fontProvider.getFont(11, true);
		}
	}

	/**
	 * Removes trailing spaces and newlines, then leading newlines, until none remain; leading
	 * spaces are kept.
	 */
	static private String clean(String text) {
		while (text.endsWith(" ") || text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}

		while (text.startsWith("\n")) {
			text = text.substring(1);
		}

		return text;
	}
}
