/*
 * Builds the item blueprints from an item XML stream. Each group element supplies a texture, a
 * column count and a type for its item elements. Each item becomes an Item that is registered in
 * ItemBlueprints, with its texture in InventoryTextures and its per-language labels and
 * descriptions in InventoryTexts. Attribute elements are parsed into ItemAttributes by name, and
 * any unknown name aborts the whole load. The stream is closed only after a successful parse.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemAttributes;
import com.threed.jpct.games.rpg.inventory.InventoryTexts;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;
import com.threed.jpct.games.rpg.util.Coloring;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the items from an xml file.
 */
public class XmlItemReader {

	/**
	 * Reads the items from an xml file
	 * 
	 * @param in the stream to read the data from
	 */
	public void readItems(InputStream in) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			processItems(doc.getElementsByTagName("group"));
			in.close();
		}
		catch (Exception e) {
			// Also rewraps the RuntimeException thrown for an unknown attribute name.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates the items of each group; plants get a fixed offset.
	 * 
	 * @param nl the group nodes
	 */
	private void processItems(NodeList nl) {
		for ( int i = 0; i < nl.getLength(); i++ ) {
			Element item = (Element) nl.item(i);
			// Only the group named "plants" gets a fixed offset; every other group passes 0 so the
			// offset is derived from each id.
			if (item.getAttribute("name").equals("plants")) {
				create(item, 1001);
			}
			else {
				create(item, 0);
			}
		}
	}

	/**
	 * Creates the items from the XML node.
	 * 
	 * @param item the item from the node
	 * @param fixedOffset the offset to use for all items, or 0 to derive it from the id
	 */
	private void create(Element item, int fixedOffset) {
		String texture = item.getAttribute("texture");
		// The group's "type" attribute becomes the second constructor argument of every item in
		// the group.
		int count = Integer.parseInt(item.getAttribute("type"));
		int cols = Integer.parseInt(item.getAttribute("cols"));
		NodeList category = item.getElementsByTagName("item");
		for ( int index = 0; index < category.getLength(); index++ ) {
			Element element = (Element) category.item(index);
			int id = Integer.parseInt(element.getAttribute("id"));
			String sub = element.getAttribute("sub_id");
			String re = element.getAttribute("restock");
			String modi = element.getAttribute("modifiable");
			int subId = 0;
			if (sub != null && sub.length() > 0) {
				subId = Integer.parseInt(sub);
			}
			String max = element.getAttribute("max");
			// -1 stands for "no max" when the attribute is absent or empty.
			int m = -1;
			if (max != null && max.length() > 0) {
				m = Integer.parseInt(max);
			}
			Item it = new Item(id, count);
			// A sub id of 0, the value used when the attribute is absent, creates no attributes
			// object here.
			if (subId != 0) {
				ItemAttributes attr = new ItemAttributes();
				attr.setSubId(subId);
				it.setAttributes(attr);
			}
			it.setMax(m);
			// Only the exact string "1" enables the flag; "true" or a missing attribute gives
			// false.
			it.setRestockable("1".equals(re));
			it.setModifiable("1".equals(modi));
			// Without a fixed offset, the id is rounded down to a multiple of 64, for example id
			// 130 gives (130/64)*64 = 128 and id 63 gives 0.
			it.setOffset(fixedOffset != 0 ? fixedOffset : (id / 64) * 64);
			ItemBlueprints.addItem(it);
			// Every item of a group is registered with the same group texture and column count.
			InventoryTextures.addTextureName(id, texture, cols);

			NodeList labels = element.getElementsByTagName("label");
			NodeList desc = element.getElementsByTagName("desc");

			for ( int labelIndex = 0; labelIndex < labels.getLength(); labelIndex++ ) {
				Element label = (Element) labels.item(labelIndex);
				String lang = label.getAttribute("language");
				InventoryTexts.addLabel(it, label.getTextContent(), lang);
			}

			for ( int textIndex = 0; textIndex < desc.getLength(); textIndex++ ) {
				Element text = (Element) desc.item(textIndex);
				String lang = text.getAttribute("language");
				InventoryTexts.addText(it, text.getTextContent(), lang);
			}

			NodeList attrList = element.getElementsByTagName("attribute");
			if (attrList != null && attrList.getLength() > 0) {
				ItemAttributes attr = new ItemAttributes();
				it.setAttributes(attr);
				for ( int attrIndex = 0; attrIndex < attrList.getLength(); attrIndex++ ) {
					Element node = (Element) attrList.item(attrIndex);
					String attrName = node.getAttribute("name");
					String val = node.getAttribute("value");
					float f = 0;
					int ii = 0;
					// Values are parsed as float and truncated, for example "2.7" gives f = 2.7
					// and ii = 2. Non-numeric values such as color names leave both at 0.
					try {
						f = Float.parseFloat(val);
						ii = (int) f;
					}
					catch (NumberFormatException e) {
					}
					if (attrName.equals("health")) {
						attr.setHealthBonus(ii);
					}
					else if (attrName.equals("strength")) {
						attr.setStrengthBonus(ii);
					}
					else if (attrName.equals("dexterity")) {
						attr.setDexterityBonus(ii);
					}
					else if (attrName.equals("resistance")) {
						attr.setConstitutionBonus(ii);
					}
					else if (attrName.equals("duration")) {
						attr.setDuration(ii);
					}
					else if (attrName.equals("damage")) {
						attr.setDamage(ii);
					}
					else if (attrName.equals("protection")) {
						attr.setProtection(ii);
					}
					else if (attrName.equals("speed")) {
						attr.setSpeedBonus(ii);
					}
					else if (attrName.equals("ranged")) {
						// The flag is true only when the value truncates to 1, so "1" and "1.9"
						// give true while "2" gives false.
						attr.setRanged(ii == 1);
					}
					else if (attrName.equals("blunt")) {
						attr.setBlunt(ii == 1);
					}
					else if (attrName.equals("scale")) {
						// Scale is the only attribute that keeps the fractional float value.
						attr.setScale(f);
					}
					else if (attrName.equals("price")) {
						// The price is stored on the item itself, not in its attributes.
						it.setPrice(ii);
					}
					else if (attrName.equals("color")) {
						// The raw attribute string is passed on, since the numeric parse above
						// does not apply to it.
						attr.setAdditionalColor(Coloring.getIndex(val));
					}
					else if (attrName.equals("magic")) {
						attr.setMagicColor(Coloring.getIndex(val));
					}
					else if (attrName.equals("twohanded")) {
						attr.setTwoHanded(ii == 1);
					}
					else if (attrName.equals("weight")) {
						attr.setWeight(ii);
					}
					else {
						// Aborts loading on any name not handled above, so a new attribute needs a
						// branch here.
						throw new RuntimeException("Unknown item attribute: " + attrName);
					}
				}
			}
		}
	}

}
