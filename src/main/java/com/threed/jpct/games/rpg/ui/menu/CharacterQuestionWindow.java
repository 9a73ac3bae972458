/*
 * Builds the character-creation question page: a fixed, centered window with a framed picture, a
 * title and body label, a selection group with left, ok and right buttons, and a hidden full-size
 * detail view of the picture. The buttons only forward their "left", "ok" and "right" event labels
 * to the supplied listener. The caller moves through the questions with setIndex and setAnswer and
 * reads the choice with getDecision. Those setters only raise the setText flag, and the labels are
 * refilled from the current question and decision on the next setVisible(true). Clicking the
 * picture swaps in the detail view and clicking the detail view swaps back, both throttled through
 * lastClicked.
 */
package com.threed.jpct.games.rpg.ui.menu;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.menu.CharacterDecision;
import com.threed.jpct.games.rpg.menu.CharacterQuestion;
import com.threed.jpct.games.rpg.ui.Feedbacker;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The question window/page for the character screen.
 */
public class CharacterQuestionWindow {

	/**
	 * Fonts shared by all instances and fetched from the FontProvider when the class loads: size
	 * 16 for the title and "your choice" labels, size 12 for the body and selected-decision text.
	 */
	private static GLFont labelFont = ManagerProvider.getManager(FontProvider.class).getFont(16, true);
	private static GLFont textFont = ManagerProvider.getManager(FontProvider.class).getFont(12, true);

	private Window window = null;

	/**
	 * Index of the current question; questions.get accepts it only below questions.size(), while
	 * isDone treats questions.size() itself as the finished state.
	 */
	private int index = 0;
	/**
	 * Index into the current question's decisions list; setIndex resets it to 0.
	 */
	private int answer = 0;

	private List<CharacterQuestion> questions = null;

	private Image frame = null;
	private Image picture = null;

	private Group detailView = null;
	private Image detailPicture = null;

	private Label label = null;
	private Label text = null;
	/**
	 * When true, the next setVisible(true) refills text, label and selected from the current
	 * question and answer, then clears the flag.
	 */
	private boolean setText = true;

	private Group selection = null;
	private Label choice = null;
	private Label selected = null;

	private Button left = null;
	private Button right = null;
	private Button ok = null;

	/**
	 * Ticker time of the last accepted click on the picture or detail view; both listeners need
	 * 300 ms to have passed since it, so one click cannot open and at once close the detail view.
	 */
	private long lastClicked = 0;
	/**
	 * Receives consumeClick after each accepted picture or detail-view click; while it is null a
	 * message is only logged.
	 */
	private Player player = null;

	/**
	 * Creates the window and makes it visible.
	 * 
	 * @param pScreen
	 * @param width
	 * @param height
	 * @param list the available questions
	 * @param listener
	 */
	public CharacterQuestionWindow(FrameBuffer pScreen, int width, int height, List<CharacterQuestion> list,
			GUIListener listener) {

		window = new Window(MenuTextures.MENU_BACK, 0, 0, width, height);
		window.setFixed(true);
		window.center();
		window.setTransparency(999);
		window.setAdditive(false);
		window.setVisible(true);

		// Final so the anonymous listeners below can hide and show it.
		final Group picGroup = new Group(390, 40, 256, 180);

		// The picture sits 2 px inside the 251x174 frame image added after it.
		picture = new Image(2, 2, 247, 170, MenuTextures.IMAGE[0]);
		picture.setTransparency(-1);
		picGroup.add(picture);

		frame = new Image(0, 0, 251, 174, MenuTextures.FRAME);
		frame.setTransparency(999);
		picGroup.add(frame);
		window.add(picGroup);

		label = new Label(62, 30, 300);
		label.setFont(labelFont);
		label.setColor(new RGBColor(51, 30, 30));

		text = new Label(62, 65, 300);
		text.setFont(textFont);
		text.setColor(new RGBColor(71, 45, 45));

		window.add(text);
		window.add(label);

		// Below the picture group (40 + 180 = 220), with left at x 0–30, ok at 40–215 and right at
		// 226–256, filling the group's 256 px width.
		selection = new Group(390, 230, 256, 300);

		left = new Button(0, 145, 30, 30);
		left.setImage(MenuTextures.BUTTON);
		left.setLabel("<<");
		left.setVisible(true);
		left.setEventLabel("left");
		left.setListener(listener);
		left.setTransparency(255);

		selection.add(left);

		ok = new Button(40, 145, 175, 30);
		ok.setImage(MenuTextures.BUTTON);
		ok.setLabel(LangTranslator.translate("thats_the_way"));
		ok.setEventLabel("ok");
		ok.setVisible(true);
		ok.setListener(listener);
		ok.setTransparency(255);

		selection.add(ok);

		right = new Button(226, 145, 30, 30);
		right.setImage(MenuTextures.BUTTON);
		right.setLabel(">>");
		right.setVisible(true);
		right.setEventLabel("right");
		right.setListener(listener);
		right.setTransparency(255);

		selection.add(right);

		choice = new Label(0, 0, 256);
		choice.setFont(labelFont);
		choice.setVisible(true);
		choice.setColor(new RGBColor(40, 40, 40));
		choice.setLabel(LangTranslator.translate("your_choice"));
		selection.add(choice);

		selected = new Label(0, 30, 256);
		selected.setFont(textFont);
		selected.setVisible(true);
		selected.setColor(new RGBColor(60, 60, 60));
		selection.add(selected);

		window.add(selection);
		selection.setVisible(true);

		// Hidden until the picture is clicked; its listener then brings back the picture group,
		// selection and both labels that the picture listener hid.
		detailView = new Group(20, 20, width - 20, height - 20);
		detailView.setTransparency(999);
		detailView.setVisible(false);

		detailPicture = new Image(52, 15, 554, 378, MenuTextures.IMAGE[0]);

		final Image detailFrame = new Image(50, 13, 556, 380, MenuTextures.FRAME);
		detailFrame.setTransparency(999);

		detailView.add(detailPicture);
		detailView.add(detailFrame);

		detailView.setListener(new GUIAdapter() {
			public void mouseClicked(GUIComponent source, int button, int state, String eventLabel) {
				if (Ticker.hasPassed(lastClicked, 300)) {
					Feedbacker.giveFeedback(detailView);
					detailView.setVisible(false);
					picGroup.setVisible(true);
					selection.setVisible(true);
					text.setVisible(true);
					label.setVisible(true);
					if (player != null) {
						player.consumeClick();
					} else {
						Logger.log("No player set!?", 1);
					}
					lastClicked = Ticker.getTime();
				}
			}
		});

		picture.setListener(new GUIAdapter() {
			public void mouseClicked(GUIComponent source, int button, int state, String eventLabel) {
				if (Ticker.hasPassed(lastClicked, 300)) {
					Feedbacker.giveFeedback(detailView);
					detailView.setVisible(true);
					picGroup.setVisible(false);
					selection.setVisible(false);
					text.setVisible(false);
					label.setVisible(false);
					if (player != null) {
						player.consumeClick();
					} else {
						Logger.log("No player set!?", 1);
					}
					lastClicked = Ticker.getTime();
				}
			}
		});

		window.add(detailView);

		// Copied into a new ArrayList, so adding to or removing from the caller's list afterward
		// does not change the questions here.
		questions = new ArrayList<CharacterQuestion>(list);
	}

	/**
	 * Sets the player (to be able to give him input consumed)
	 * 
	 * @param player
	 */
	public void setPlayer(Player player) {
		this.player = player;
	}

	/**
	 * Returns the index of the currently set question/answer
	 * 
	 * @return
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the index of the currently available question/answer.
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		// IMAGE has five entries: indices 0 and 1 both show IMAGE[0], and higher ones shift down
		// by one, e.g. 3 shows IMAGE[2] and 5 shows IMAGE[4]; any index outside 0–5 shows IMAGE[0]
		// but is still stored below.
		if (index <= 5 && index >= 0) {
			picture.setImage(MenuTextures.IMAGE[index > 0 ? index - 1 : index]);
			detailPicture.setImage(MenuTextures.IMAGE[index > 0 ? index - 1 : index]);
		} else {
			picture.setImage(MenuTextures.IMAGE[0]);
			detailPicture.setImage(MenuTextures.IMAGE[0]);
		}
		this.index = index;
		// Resetting the answer keeps a choice from the previous question from indexing the new
		// question's decisions.
		answer = 0;
		setText = true;
	}

	/**
	 * Resets this window to the first question/answer pair
	 */
	public void reset() {
		// Like setIndex(0), this also resets the answer and pictures and flags the labels for refresh.
		setIndex(0);
	}

	/**
	 * Controls the visibility of this window
	 * 
	 * @param pVisible
	 */
	public void setVisible(boolean pVisible) {
		window.setVisible(pVisible);
		// The labels are refilled only when the flag is set, e.g. after setAnswer(2) the next
		// setVisible(true) shows decision 2's text in the current Settings.language.
		if (pVisible && setText) {
			setText = false;
			CharacterQuestion question = questions.get(index);
			text.setLabel(question.getText(Settings.language));
			label.setLabel(question.getLabel(Settings.language));
			selected.setLabel(((CharacterDecision) question.getDecisions().get(answer)).getText(Settings.language));
		}
	}

	/**
	 * Returns the current decision
	 * 
	 * @return
	 */
	public CharacterDecision getDecision() {
		return (CharacterDecision) questions.get(index).getDecisions().get(answer);
	}

	/**
	 * Checks if this window is visible
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return window.isVisible();
	}

	/**
	 * Returns true if all questions are answered
	 * 
	 * @return
	 */
	public boolean isDone() {
		// With five questions at indices 0–4, this turns true once the index is set to 5.
		return index == questions.size();
	}

	/**
	 * Returns the current answer number (not question index).
	 * 
	 * @return
	 */
	public int getAnswer() {
		return answer;
	}

	/**
	 * Sets the currently active answer for the current question.
	 * 
	 * @param answer
	 */
	public void setAnswer(int answer) {
		// No range check; getDecision and the next setVisible(true) pass this value to get on the
		// current question's decisions.
		this.answer = answer;
		setText = true;
	}
}
