/*
 * Splits a text that carries a color code in curly braces into the text without the code and an
 * RGB color, caching parsed colors by their code.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.RGBColor;

import java.util.HashMap;
import java.util.Map;

public class ColorAndText {
	
	/**
	 * One shared result object is filled and returned by every extract call, so each call
	 * overwrites the text and color of the previous one.
	 */
	private static ColorAndText instance = new ColorAndText();
	private static Map<String, RGBColor> name2color = new HashMap<String, RGBColor>();

	public String text;
	public RGBColor color;

	public ColorAndText() {
		color = new RGBColor();
	}

	public static ColorAndText extract(String res) {
		int start = res.indexOf("{");
		int end = res.indexOf("}");
		// Only the first opening and first closing brace are used; text without a valid pair comes
		// back unchanged with a null color.
		if (start != -1 && end != -1 && end >= start) {
			String col = res.substring(start + 1, end);
			if (start == 0) {
				res = res.substring(end + 1);
			} else {
				res = res.substring(0, start) + res.substring(end + 1);
			}
			instance.text = res;

			RGBColor c = name2color.get(col);
			if (c == null) {
				// The code must be nine digits, three per channel, so {255128000} gives red 255,
				// green 128 and blue 0 at full alpha.
				c = new RGBColor(Integer.parseInt(col.substring(0, 3)),
						Integer.parseInt(col.substring(3, 6)),
						Integer.parseInt(col.substring(6, 9)), 255);
				name2color.put(col, c);
				// Clears the whole cache once it holds more than 100 codes.
				if (name2color.size() > 100) {
					name2color.clear();
				}
			}

			instance.color = c;
		} else {
			instance.text = res;
			instance.color = null;
		}
		return instance;
	}
}
