/*
 * Builds a row of buttons under a caption inside a group and restyles them so that at most one
 * enabled button is selected. Each button's event label is eventLabel, an underscore and its
 * index, and highlight(String) maps that label back to the index. The shared listener is attached
 * only to unselected, enabled buttons, so clicking the selected button or a disabled one does
 * nothing.
 */
package com.threed.jpct.games.rpg.ui;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.texture.MiscTextures;

public class RadioButtons {

	private static GLFont font = ManagerProvider.getManager(FontProvider.class).getFont(16, true);
	
	private static RGBColor green = new RGBColor(31,174,28);
	private static RGBColor white = new RGBColor(210,210,210);
	
	private Group group;
	private Button[] buttons;
	private Label label;
	private GUIListener listener;
	private String eventLabel;

	/**
	 * label1 is the caption, not a button. Buttons are 90 wide and placed every 100, so three
	 * labels give buttons at x 0, 100 and 200 with event labels eventLabel_0 to eventLabel_2 in a
	 * 300-wide group; the first button starts selected.
	 */
	public RadioButtons(int x, int y, String eventLabel, GUIComponent parent, GUIListener listener, String label1, String... labels) {		
		group = new Group(x, y, labels.length * 100, 45);
		buttons = new Button[labels.length];
		label = new Label(0, 0);
		label.setFont(font);
		label.setLabel(LangTranslator.translate(label1));
		group.add(label);
		this.listener = listener;
		this.eventLabel = eventLabel;
		
		int tmpx = 0;
		int idx = 0;
		for (String e : labels) {
			Button b = new Button(tmpx, 18, 90, 40);
			b.setHeightOffset(3);
			b.setLabel(LangTranslator.translate(e));
			b.setEventLabel(eventLabel+"_"+idx);
			b.setTransparency(255);
			b.setImage(MiscTextures.GENERIC_BUTTON);
			group.add(b);
			buttons[idx] = b;
			tmpx += 100;
			idx++;
		}
		
		parent.add(group);
		
		highlight(0);
	}
	
	/**
	 * Transparency 10 is the disabled marker that highlight checks, so a disabled button stays
	 * inert through later selections.
	 */
	public void disable(int idx) {		
		buttons[idx].setListener(null);
		buttons[idx].setTransparency(10);
		buttons[idx].setColor(null);
	}
	
	public void highlight(String eventLabel) {
		for (int i = 0; i < buttons.length; i++) {
			if (eventLabel.equals(this.eventLabel + "_" + i)) {
				this.highlight(i);
				return;
			}
		}
	}
	
	public void highlight(int idx) {
		for (int i = 0; i < buttons.length; i++) {
			Button b = buttons[i];
			if (b.getTransparency()<=10) {				
				b.setListener(null);
				b.setTransparency(10);
				b.setColor(white);
			} else {
				if (i == idx) {
					b.setListener(null);
					b.setTransparency(255);
					b.setColor(green);
				} else {
					b.setListener(listener);
					b.setTransparency(35);
					b.setColor(white);
				}
			}
		}
	}

}
