package com.threed.jpct.games.rpg.util;

/**
 * Text helpers for the XML readers and the scroll text.
 */
public class TextUtils {

	/**
	 * Turns a text from an XML file into display text, as QuestReader.processText does: null
	 * becomes "", tabs go, line breaks become spaces, double spaces are halved once and '|' marks a
	 * line break.
	 */
	public static String processText(String text) {
		if (text == null) {
			return "";
		}
		text = text.replace("\t", "");
		text = text.replace("\n", " ");
		text = text.replace("\r", " ");
		text = text.replace("  ", " ");
		text = text.replace("|", "\n");
		return text;
	}

}
