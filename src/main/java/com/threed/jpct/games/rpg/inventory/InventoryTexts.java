package com.threed.jpct.games.rpg.inventory;

import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.dialog.Tome;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemAttributes;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.util.LanguageSupport;

import java.util.HashMap;
import java.util.Map;

public class InventoryTexts {

	/**
	 * Item texts keyed by item id key, one array slot per language id; addLabel and addText always
	 * create both arrays together.
	 */
	private static Map<Integer,String[]> names = new HashMap<Integer, String[]>();
	private static Map<Integer,String[]> texts = new HashMap<Integer, String[]>();
	
	/**
	 * Shared buffers reused by every call, so these methods are not safe to call from several
	 * threads at once.
	 */
	private static StringBuilder sb = new StringBuilder();
	private static StringBuilder sb2 = new StringBuilder();

	/**
	 * Returns the name of the supplied item.
	 * 
	 * @param item
	 *            the item to get the name for
	 * @return the name
	 */
	public static String getTitle(Item item) {
		// Throws NullPointerException if no label or text was ever added for this item key; the
		// slot is null if only the other language was set.
		return names.get(item.getIdKey())[Settings.language];
	}

	/**
	 * Returns the text of the supplied item. If the item's text contains a '#',
	 * the part after it is only shown if the player knows the item.
	 * 
	 * @param item
	 *            the item to get the text for
	 * @return the text
	 */
	public static String getText(Item item) {
		sb.setLength(0);
		String text = texts.get(item.getIdKey())[Settings.language];
		// Only the first '#' splits the text; any later '#' stays in the shown part.
		int pos = text.indexOf('#');
		if (pos != -1) {
			if (!Tome.knowsItem(item)) {
				text = text.substring(0, pos);
			} else {
				// The '#' becomes a line break, so "Sword#Forged long ago" reads as two lines once
				// the item is known.
				text = text.substring(0, pos) + "\n" + text.substring(pos + 1);
			}
		}
		ItemAttributes attr = item.getAttributes();
		if (attr != null) {
			sb.append(text);
			// Long texts over 105 characters get a single line break before the attributes,
			// shorter ones a blank line.
			if (sb.length() > 105) {
				sb.append("\n");
			} else {
				sb.append("\n\n");
			}
			sb.append(getItemAttributeText(attr));
			text = sb.toString();
		}
		return text;
	}

	/**
	 * Returns a string describing the supplied ItemAttribute object
	 */
	public static String getItemAttributeText(ItemAttributes ia) {
		sb2.setLength(0);
		// present controls the ", " separator; seconds marks that some timed bonus was written,
		// health alone does not count.
		boolean present = false;
		boolean seconds = false;
		if (ia.getHealthBonus() != 0) {
			sb2.append(LangTranslator.translate("health")).append(": ")
					.append(ia.getHealthBonus() > 0 ? "+" : "").append(ia.getHealthBonus());
			present = true;
		}
		if (ia.getStrengthBonus() != 0) {
			if (present) {
				sb2.append(", ");
			}
			sb2.append(LangTranslator.translate("strength")).append(": ")
					.append(ia.getStrengthBonus() > 0 ? "+" : "").append(ia.getStrengthBonus());
			present = true;
			seconds = true;
		}
		if (ia.getSpeedBonus() != 0) {
			if (present) {
				sb2.append(", ");
			}
			sb2.append(LangTranslator.translate("speed")).append(": ")
					.append(ia.getSpeedBonus() > 0 ? "+" : "").append(ia.getSpeedBonus());
			present = true;
			seconds = true;
		}
		if (ia.getConstitutionBonus() != 0) {
			if (present) {
				sb2.append(", ");
			}
			sb2.append(LangTranslator.translate("constitution")).append(": ")
					.append(ia.getConstitutionBonus() > 0 ? "+" : "").append(ia.getConstitutionBonus());
			present = true;
			seconds = true;
		}
		if (ia.getDexterityBonus() != 0) {
			if (present) {
				sb2.append(", ");
			}
			sb2.append(LangTranslator.translate("dexterity")).append(": ")
					.append(ia.getDexterityBonus() > 0 ? "+" : "").append(ia.getDexterityBonus());
			present = true;
			seconds = true;
		}
		if (ia.getDamage() != 0) {
			if (present) {
				sb2.append(", ");
			}
			sb2.append(LangTranslator.translate("damage")).append(": ").append(ia.getDamage());
			present = true;
			seconds = true;
		}
		if (ia.getProtection() != 0) {
			if (present) {
				sb2.append(", ");
			}
			// Armor does not set present, so it must stay the last entry or later entries would
			// lose their separator.
			sb2.append(LangTranslator.translate("armor")).append(": ").append(ia.getProtection());
			seconds = true;
		}
		// Duration is divided by 50 to get seconds, so 250 shows as "5"; a duration under 50 shows
		// "0".
		if (ia.getDuration() > 0 && seconds) {
			sb2.append(" - ").append(ia.getDuration() / 50).append(
					' ').append(LangTranslator.translate("seconds"));
		}
		return sb2.toString();
	}

	/**
	 * Adds a label for an item blueprint.
	 * 
	 * @param bluePrint
	 *            The item to add the label for.
	 * @param label
	 *            The label to use.
	 * @param lang The language for which this label should be added.
	 */
	public static void addLabel(Item bluePrint, String label, String lang) {
		// Creating the names array also creates an empty texts array, so getText on a label-only
		// item gets a null text.
		int langId = LanguageSupport.getLanguageId(lang);
		String[] lbl = names.get(bluePrint.getIdKey());
		if (lbl == null) {
			lbl = new String[LanguageSupport.getLanguageCount()];
			names.put(bluePrint.getIdKey(), lbl);
			texts.put(bluePrint.getIdKey(), new String[LanguageSupport.getLanguageCount()]);
		}
		lbl[langId] = label;
	}

	/**
	 * Adds a text description for an item blueprint.
	 * 
	 * @param bluePrint
	 *            The item to add the text for.
	 * @param text
	 *            The text to use.
	 * @param lang The language for which this text should be added.
	 */
	public static void addText(Item bluePrint, String text, String lang) {
		int langId = LanguageSupport.getLanguageId(lang);
		String[] itemText = texts.get(bluePrint.getIdKey());
		if (itemText == null) {
			itemText = new String[LanguageSupport.getLanguageCount()];
			// Mirror of addLabel: a text-only item gets an empty names array.
			names.put(bluePrint.getIdKey(), new String[LanguageSupport.getLanguageCount()]);
			texts.put(bluePrint.getIdKey(), itemText);
		}
		itemText[langId] = text;
	}
}
