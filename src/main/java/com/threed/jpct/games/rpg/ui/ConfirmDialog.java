/*
 * Builds a confirmation dialog inside a parent component: a translucent glass pane, a frame, and a
 * window holding the message and one GUI button per ClickableButton, laid out left to right. Each
 * GUI button gets its own ButtonListener, which runs that action and removes the whole dialog, so
 * any one button closes it. Reverse evaluation is switched on for the parent while the dialog is
 * shown and switched off again when it closes.
 */
package com.threed.jpct.games.rpg.ui;

import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.GlassPane;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.gui.TextBlitter;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.gui.glfont.Rectangle;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

import java.util.ArrayList;
import java.util.List;

public class ConfirmDialog {

	private static GLFont font = ManagerProvider.getManager(FontProvider.class).getFont(20, true);
	private static GLFont sfont = ManagerProvider.getManager(FontProvider.class).getFont(18, true);

	private GUIComponent parent;
	private Player player;
	private MouseMapper mapper;

	private Window frame;
	private Window dialog;

	private GlassPane glassPane;

	public ConfirmDialog(GUIComponent parent, List<ClickableButton> btns, Player player, MouseMapper mapper, String msg) {
		this.parent = parent;
		this.player = player;
		this.mapper = mapper;
		int x = scale(10);
		int y = scale(50);
		int h = scale(60);

		// The starting width is the larger of the message width and 80 scaled units per button,
		// but the layout loop below later overwrites both window widths from the final x.
		int width = TextBlitter.getBounds(sfont, msg).width;
		width = Math.max(width, scale(btns.size() * 80));
		frame = new Window(MiscTextures.FRAME, -3, -3, width + 6, scale(130) + 6);
		frame.center();
		dialog = new Window(InventoryTextures.INVENTORY_BACK, 0, 0, width, scale(130));
		dialog.center();
		Label label = new Label(scale(10), scale(9));
		label.setLabel(msg);
		label.setFont(sfont);
		dialog.add(label);

		List<Button> sublist = new ArrayList<Button>();

		Rectangle rect = new Rectangle();
		for (ClickableButton btn : btns) {
			String text = LangTranslator.translate(btn.getExternalLabel());
			// The measured text width is scaled, and the button is 20 wider than that; x then
			// advances by the width plus 40, leaving a 20 gap. With scale 1 and texts 60 and 50
			// wide, the buttons sit at 10 and 110, and x ends at 200.
			int w = scale(font.getStringBounds(text, rect).width);
			Button b = new Button(x, y, w + 20, h);
			b.setLabel(text);
			b.setImage(MiscTextures.GENERIC_BUTTON);
			b.setTransparency(255);
			sublist.add(b);
			x += w + 40;
			b.setFont(font);
			b.setListener(new ButtonListener(btn));
			dialog.add(b);
		}

		// In that example the dialog becomes 190 wide and the frame 196, which keeps the frame 6
		// wider, as in its initial size.
		dialog.setWidth(x - 10);
		x -= 4;
		frame.setWidth(x);
		glassPane = new GlassPane(parent);
		glassPane.setTransparency(20);
		glassPane.setImage(InventoryTextures.GLASS_PANE);
		parent.add(glassPane);

		parent.add(frame);
		parent.add(dialog);
		glassPane.moveToFront();
		dialog.moveToFront();
		dialog.setFixed(true);
		parent.setReverseEvaluation(true);
	}

	private class ButtonListener implements GUIListener {

		private ClickableButton btn;

		public ButtonListener(ClickableButton btn) {
			this.btn = btn;
		}

		@Override
		public void added(GUIComponent source, GUIComponent target) {
			// Ignore

		}

		@Override
		public void mouseClicked(GUIComponent source, int x, int y, String btnLabel) {
			// Runs the action first, then hides and detaches all three dialog parts and turns
			// reverse evaluation off; player and mapper are optional and are only used when not
			// null.
			btn.click();
			Feedbacker.giveFeedback(source);

			dialog.setVisible(false);
			glassPane.setVisible(false);
			parent.remove(glassPane);
			parent.remove(dialog);
			parent.remove(frame);
			glassPane = null;
			dialog = null;
			parent.setReverseEvaluation(false);
			if (player != null) {
				player.consumeClick();
			}
			if (mapper != null) {
				mapper.resetState();
			}
			GUI.lock(300);

		}

		@Override
		public void mouseDown(GUIComponent source, String label) {
			// Ignore

		}

		@Override
		public void mouseOver(GUIComponent source, GUIComponent old) {
			// Ignore

		}

		@Override
		public void removed(GUIComponent source, GUIComponent target) {
			// Ignore

		}

		@Override
		public void dragStart(GUIComponent source) {
			// Ignore

		}

		@Override
		public boolean drop(GUIComponent source, GUIComponent dest, int x, int y) {
			return false;
		}

		@Override
		public void dragStop(GUIComponent source) {
			// Ignore

		}

	}

	/**
	 * Multiplies by the inventory scale and truncates toward zero; with a factor of 1.5, scale(10)
	 * is 15 and scale(5) is 7.
	 */
	private int scale(int in) {
		return (int) (InventoryConfig.scale * in);
	}

}
