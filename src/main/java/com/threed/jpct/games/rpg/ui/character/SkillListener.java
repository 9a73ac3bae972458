/*
 * Gives click feedback and then routes a click on a skill view back to its CharacterWindow.
 */
package com.threed.jpct.games.rpg.ui.character;

import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.rpg.ui.Feedbacker;

public class SkillListener extends GUIAdapter {

	private CharacterWindow window;
	private SkillView view;

	public SkillListener(CharacterWindow window, SkillView sv) {
		this.window = window;
		this.view = sv;
	}

	@Override
	public void mouseClicked(GUIComponent comp, int x, int y, String button) {
		Feedbacker.giveFeedback(comp);

		// A non-empty button string learns the view's skill at once; a null or empty one only
		// shows the skill's description.
		if (button != null && !button.isEmpty()) {
			window.learnSkill(view.getSkill());
			return;
		}

		window.showSkill(view);
	}

}
