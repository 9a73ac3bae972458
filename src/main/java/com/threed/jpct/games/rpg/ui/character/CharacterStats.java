/*
 * Builds a semi-transparent panel of nine labelled player statistics and keeps its value labels in
 * step with the player's attributes. The constructor adds a title, then one name/value row per
 * statistic through createRow. The labels go into the parallel names and values arrays by row
 * index, and updateValues then fills them. The labels hold plain copies, so updateValues has to be
 * called again whenever level, experience, attributes, armor or health change.
 */
package com.threed.jpct.games.rpg.ui.character;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.character.Leveler;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

public class CharacterStats {

	/**
	 * The fonts and colours are shared by all instances and are looked up once, when the class
	 * loads.
	 */
	private static GLFont smallFontStrong = ManagerProvider.getManager(FontProvider.class).getFont(10, true);
	private static GLFont largeFontStrong = ManagerProvider.getManager(FontProvider.class).getFont(14, true);
	private static RGBColor green = new RGBColor(0, 120, 0);
	private static RGBColor red = new RGBColor(120, 0, 0);
	private Image stats = null;
	private Player player;
	private GUIComponent parent;

	private Label[] names, values;

	public CharacterStats(GUIComponent parent, Player player, int top) {
		this.player = player;
		this.parent = parent;

		// Both arrays are sized for the nine rows created below; adding a row means growing them
		// too, or createRow would write past their end.
		names = new Label[9];
		values = new Label[9];

		stats = new Image(540, top, scale(228), scale(330), 0, 0,
				InventoryTextures.BODY_BACK.getWidth(),
				InventoryTextures.BODY_BACK.getHeight(),
				InventoryTextures.BODY_BACK);
		stats.setTransparency(200);
		this.parent.add(stats);

		Label title = new Label(40, 30);
		title.setColor(RGBColor.BLACK);
		title.setLabel(LangTranslator.translate("playerstats"));
		title.setFont(largeFontStrong);
		stats.add(title);

		int row = 1;

		// Row numbers start at 1, and this order fixes each value's index in updateValues, so
		// level is values[0] and health is values[8].
		createRow(stats, LangTranslator.translate("level"), 0, row++);
		createRow(stats, LangTranslator.translate("experience"), 0, row++);
		createRow(stats, LangTranslator.translate("next_level"), 0, row++);
		createRow(stats, LangTranslator.translate("strength"), 0, row++);
		createRow(stats, LangTranslator.translate("constitution"), 0, row++);
		createRow(stats, LangTranslator.translate("dexterity"), 0, row++);
		createRow(stats, LangTranslator.translate("intelligence"), 0, row++);
		createRow(stats, LangTranslator.translate("armor"), 0, row++);
		createRow(stats, LangTranslator.translate("health"), 0, row++);

		updateValues();
	}

	/**
	 * Strength, constitution and dexterity show the modified value in green when it is above the
	 * base value and in red when it is below. When the two are equal, the base value is shown in
	 * black. For example, base 10 and modified 12 shows a green 12.
	 */
	public void updateValues() {
		Attributes pa = player.getAttributes();
		values[0].setLabel(pa.getLevel());
		values[1].setLabel(pa.getExperience());
		values[2].setLabel(Leveler.getXpForNextLevel(this.player));

		int mstr = pa.getModifiedStrength();
		if (mstr != pa.getStrength()) {
			values[3].setColor(mstr > pa.getStrength() ? green : red);
			values[3].setLabel(mstr);
		} else {
			values[3].setColor(RGBColor.BLACK);
			values[3].setLabel(pa.getStrength());
		}

		int matts = pa.getModifiedConstitution();
		if (matts != pa.getConstitution()) {
			values[4].setColor(matts > pa.getConstitution() ? green : red);
			values[4].setLabel(matts);
		} else {
			values[4].setColor(RGBColor.BLACK);
			values[4].setLabel(pa.getConstitution());
		}

		int matti = pa.getModifiedDexterity();
		if (matti != pa.getDexterity()) {
			values[5].setColor(matti > pa.getDexterity() ? green : red);
			values[5].setLabel(matti);
		} else {
			values[5].setColor(RGBColor.BLACK);
			values[5].setLabel(pa.getDexterity());
		}

		values[6].setLabel(pa.getIntelligence());
		// Health is shown as current over maximum, such as 35/50.
		values[7].setLabel(pa.getModifiedProtection());
		values[8].setLabel(new StringBuilder().append(pa.getHealth())
				.append("/").append(pa.getMaxHealth()).toString());
	}

	/**
	 * Applies the inventory scale and truncates toward zero; with a factor of 1.5, scale(228)
	 * gives 342.
	 */
	private int scale(int i) {
		return (int) (InventoryConfig.scale * i);
	}

	/**
	 * num arrives 1-based and is turned into the array index. The value label is placed at y = 26
	 * * (index + 2) + 20, the same y that createLabel computes from index + 1, so name and value
	 * line up; the first row lands at y 72 on both sides. old is the text shown until updateValues
	 * overwrites it.
	 */
	private void createRow(Image stats, String type, int old, int num) {
		names[--num] = createLabel(stats, type + ":", num + 1);
		names[num].setFont(smallFontStrong);
		names[num].setColor(RGBColor.BLACK);
		Label val = new Label(180, 26 * (num + 2) + 20);
		val.setFont(smallFontStrong);
		val.setAlignRight(true);
		val.setLabel(old);
		val.setColor(RGBColor.BLACK);
		stats.add(val);
		values[num] = val;
	}

	private Label createLabel(Image stats, String text, int num) {
		Label lab = new Label(40, 26 * (++num) + 20);
		lab.setLabel(text);
		stats.add(lab);
		return lab;
	}

}
