/*
 * Plays a scrolling-text cutscene. The constructor picks the text for the current language and a
 * GUI scale. start rebuilds the ScrollText, puts the player in scripted fly mode and mutes all
 * sound. process advances the text each frame and undoes those changes once it is done. render
 * pauses on a mouse button and draws the GUI.
 */
package com.threed.jpct.games.rpg.cutscene;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ScrollText;
import com.threed.jpct.games.rpg.util.LanguageSupport;
import com.threed.jpct.games.rpg.util.Ticker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Movie2D implements Movie {

	private String scrollText = null;

	private ScrollText out = null;

	private float scale;

	private SoundManager sm;
	
	private Ticker ticker;

	public Movie2D(Element movie, Document doc, FrameBuffer fb, SoundManager sm) {
		// Pick the first text whose language matches the selected language.
		NodeList nodes = doc.getElementsByTagName("text");
		// If no text element matches, scrollText stays null, and reset passes that null to
		// ScrollText.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element mo = (Element) nodes.item(i);
			int lang_id = LanguageSupport.getLanguageId(mo.getAttribute("language"));
			if (lang_id == Settings.language) {
				scrollText = mo.getTextContent();
				break;
			}
		}
		scale = GUI.getScale(fb.getWidth(), fb.getHeight());
		this.sm = sm;
		ticker = new Ticker(10);
	}

	@Override
	public void start(Player player, ViewManager viewManager) {
		reset();
		player.setScripted(true);
		player.setFlyMode(true);
		sm.muteAll();
		Logger.log("Movie starts!");
	}

	@Override
	public void process(Player player) {
		// out is only created in reset, so start or reset must run before the first call.
		out.process(ticker.getTicks());
		if (out.isDone()) {
			player.setScripted(false);
			player.setFlyMode(false);
			sm.unmuteAll();
			out.close();
		}		
	}

	@Override
	public void reset() {
		if (out != null) {
			out.close();
		}
		out = new ScrollText(scrollText, scale);
	}

	@Override
	public boolean isDone() {
		return out.isDone();
	}

	@Override
	public boolean isPlaying() {
		return !out.isDone();
	}

	@Override
	public void render(MouseMapper node, FrameBuffer fb) {
		// Runs on every frame the button is down, not only on the press.
		if (node.buttonDown()) {
			out.pause();
		}
		GUI.evaluateInput(node, false);
		GUI.render(fb);
	}

	@Override
	public boolean isBlocking() {
		return true;
	}

	@Override
	public boolean isIgnoreMusic() {
		return false;
	}

}
