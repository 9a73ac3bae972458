/*
 * Shows text that scrolls upward over a black glass pane, with a close cross in the corner. The
 * caller drives it: process moves the label up by half the elapsed time on each call, isDone
 * reports when the accumulated distance passes a precomputed height, and close unregisters and
 * hides the group. Clicking the cross sets the distance past that height, so isDone turns true at
 * once.
 */
package com.threed.jpct.games.rpg.ui;

import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GlassPane;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;
import com.threed.jpct.games.rpg.util.TextUtils;

public class ScrollText {

	private static Texture BLACK = ManagerProvider.getManager(ContentManager.class).getTexture(0, 0, 0);
	private static GLFont font = ManagerProvider.getManager(FontProvider.class).getFont("Arimo", 14, false, true);
	
	private float ypos = 480f;
	private float moved = 0;
	private int height = 0;
	
	private int scale = 1;
	private boolean paused = false;
	
	private Label out;
	
	private Group base;
	private Image closer;
	private GlassPane background;

	public ScrollText(String pText, float pSpeed) {
		base = new Group(0, 0, 1000, 1000);
		base.setReverseEvaluation(true);
		
		out = new Label(0, 0, 800);
		out.setFont(font);
		out.setLabel(TextUtils.processText(pText));
		out.setColor(RGBColor.WHITE);
		out.set(0, (int) ypos);
		
		out.setAlignCenter(true);
		
		background =new GlassPane(null);
		background.setTransparency(-1);
		background.setImage(BLACK);
		
		background.setVisible(true);
		out.setVisible(true);
		
		background.moveToFront();
		base.add(background);
		out.moveToFront();
		base.add(out);
		
		closer = new Image(760, 5, 35, 35, InventoryTextures.CROSS);
		base.add(closer);
		closer.setTransparency(255);
		closer.setListener(new GUIAdapter() {

			@Override
			public void mouseClicked(GUIComponent source, int x, int y, String btnLabel) {
				moved = height + 1;
			}

		});
		float lh = font.getFontHeight() * 1.3f;
		// Lines are counted by "|" separators. The estimated text height over 480 is truncated and
		// one is added, the result is multiplied by 480, and 100 is added; pSpeed affects only
		// this duration, not the scroll step. With a 16-pixel font, speed 1 and 10 lines, 208/480
		// truncates to 0, giving 480 + 100 = 580.
		height = (int) (lh / pSpeed * pText.split("\\|").length / 480f) + 1;
		height *= 480;
		height += 100;
	}

	public void process(long time) {
		// A pause skips exactly one later call, after which scrolling resumes.
		if (paused) {
			paused = false;
			return;
		}

		// Zero or negative times leave the text where it is.
		if (time > 0) {
			ypos -= time / 2f;
			moved += time / 2f;
			out.set(0, (int) ypos);
		}
	}

	public boolean isDone() {
		return moved > height;
	}

	public void close () {
		GUI.unregister(base);
		base.setVisible(false);
	}
	
	public int getScale() {
		return scale;
	}


	public void setScale(int scale) {
		this.scale = scale;
	}


	public void pause() {
		paused = true;
	}
}
