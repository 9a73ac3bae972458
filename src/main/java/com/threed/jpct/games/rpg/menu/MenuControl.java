/*
 * Drives the main menu and the character-creation questionnaire that follows "new game". Clicks in
 * the menu window set the flags toLoad, newGame, showCredits and exit, which the game reads
 * through the getters. Choosing "new game" rewinds the question state and creates a fresh
 * Attributes object, and setVisible then shows the question window instead of the menu. In the
 * question window, left and right cycle through the current question's decisions, and ok adds the
 * chosen decision's bonuses to attrs and moves on, hiding both windows after the last question.
 */
package com.threed.jpct.games.rpg.menu;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.GUIControl;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.ui.ClickableButton;
import com.threed.jpct.games.rpg.ui.ConfirmDialog;
import com.threed.jpct.games.rpg.ui.Feedbacker;
import com.threed.jpct.games.rpg.ui.menu.CharacterQuestionWindow;
import com.threed.jpct.games.rpg.ui.menu.MenuWindow;
import com.threed.jpct.games.rpg.xml.CharacterQuestionReader;

import java.util.ArrayList;
import java.util.List;

public class MenuControl implements GUIControl{
	
	private MenuWindow window = null;
	
	private CharacterQuestionWindow charWindow = null;
	
	private String toLoad = null;
	
	private boolean newGame = false;
	
	private boolean showCredits = false;
	
	private boolean exit = false;
	
	private Player player = null;
	
	private int questionIndex = 0;
	private int answerIndex = 0;
	
	private Attributes attrs = null;
	
	public MenuControl(FrameBuffer buffer){
		window = new MenuWindow(buffer, 300, 350, new GUIAdapter(){

			// Each click first clears all four result flags, so only the latest choice counts. Ids
			// are matched by prefix or suffix, and each if is tested on its own.
			public void mouseClicked(final GUIComponent source, int button, int duration, String id) {
				toLoad = null;
				newGame = false;
				showCredits = false;
				exit = false;
				Feedbacker.giveFeedback(source);					
				if (id.startsWith("savegame")){
					Logger.log("Selected file: "+id);
					toLoad = id;
				}
				if (id.endsWith("load game")){
					window.switchButtons(true);
					consume();
				}
				if (id.endsWith("back")){
					window.switchButtons(false);
					consume();
				}
				// Starting a new game rewinds the questionnaire to its first question and first
				// answer and begins with empty additional attributes. newGame stays true until
				// setVisible(false) hides the question window.
				if (id.endsWith("new game")){
					newGame = true;	
					questionIndex = 0;
					answerIndex = 0;
					charWindow.reset();
					attrs = new Attributes();
					consume();
				}
				if (id.endsWith("credits")){
					showCredits = true;
					// Unlike the other buttons, credits only consumes the player's click and does
					// not lock the GUI.
					consumePlayerClick();
				}
				// exit becomes true only when the dialog's yes button is clicked; no leaves it
				// false, as the start of this method already set it.
				if (id.endsWith("quit")){
					List<ClickableButton> list = new ArrayList<ClickableButton>();
					ClickableButton yes = new ClickableButton("exit_yes"){
						@Override
						public void click() {														
							exit = true;							
						}						
					};
					ClickableButton no = new ClickableButton("exit_no"){
						@Override
						public void click() {															
							exit = false;
						}						
					};					
					list.add(yes);
					list.add(no);					
					new ConfirmDialog(window.getScreen(), list, null, null, LangTranslator.translate("want_to_quit"));
				}				
			}
			
			private void consume(){
				consumePlayerClick();
				GUI.lock(500);
			}
						
			// player stays null until setPlayer is called, and click consumption is skipped until
			// then.
			private void consumePlayerClick(){
				if (player != null){
					player.consumeClick();
				}
			}
			
		});
		
		window.setVisible(false);
		
		
		
		// The questions are read once here. The listener below captures the same list, and
		// questionIndex and answerIndex index into it.
		final List<CharacterQuestion> questions = new CharacterQuestionReader().readCharacterQuestions();
		charWindow = new CharacterQuestionWindow(buffer, 700, 450, questions, new GUIAdapter(){
			
			public void mouseClicked(GUIComponent source, int button, int duration, String id) {
				Feedbacker.giveFeedback(source);
				// Wraps around: with 3 decisions, answerIndex goes 0 to -1 and then becomes 2.
				if (id.startsWith("left")){
					answerIndex--;
					if (answerIndex < 0){
						answerIndex = questions.get(questionIndex).getDecisions().size()-1;
					}
					charWindow.setAnswer(answerIndex);
				} 
				// Wraps around: with 3 decisions, answerIndex goes 2 to 3 and then becomes 0.
				if (id.startsWith("right")){
					answerIndex++;
					if (answerIndex >= questions.get(questionIndex).getDecisions().size()){
						answerIndex = 0;
					}
					charWindow.setAnswer(answerIndex);
				}
				// attrs is only set by the menu's "new game" branch. Bonuses add up; for example,
				// a constitution of 2 plus a decision's 1 gives 3.
				if (id.startsWith("ok")){			
					CharacterDecision dec = charWindow.getDecision();
					attrs.setConstitution(attrs.getConstitution() + dec.getConstitution());
					attrs.setStrength(attrs.getStrength() + dec.getStrength());
					attrs.setHealth(attrs.getHealth() + dec.getHealth());
					attrs.setIntelligence(attrs.getIntelligence() + dec.getIntelligence());
					attrs.setDexterity(attrs.getDexterity() + dec.getDexterity());
					questionIndex++;
					Logger.log("Additional attributes are now: "+attrs);
					// After the last question, questionIndex is clamped to the question count (5
					// for five questions). setIndex therefore gets one past the last index, and
					// both windows are hidden.
					if (questionIndex >= questions.size()){
						questionIndex = questions.size();
						charWindow.setVisible(false);
						window.setVisible(false);						
					}
					charWindow.setIndex(questionIndex);
					// Each new question starts at its first decision.
					answerIndex = 0;
				}
			}
			
		});
		charWindow.setVisible(false);
	}
	
	/**
	 * Null until "new game" is chosen, and again after reset.
	 */
	public Attributes getAdditionalAttributes(){
		return attrs;
	}
	
	/**
	 * Clears the flags, answer indices and attributes, shows the main buttons again and re-enables
	 * the menu window. The question window itself is only reset by the "new game" click.
	 */
	public void reset(){
		toLoad = null;
		newGame = false;
		showCredits = false;
		exit = false;
		questionIndex = 0;
		answerIndex = 0;
		attrs = null;
		window.switchButtons(false);
		window.enable();
	}
	
	/**
	 * The save-file list is refreshed from ContentManager only when going from fully hidden to
	 * visible. While newGame is set, the question window is shown or hidden instead and the menu
	 * stays hidden; hiding it ends new-game mode.
	 */
	public void setVisible(boolean visible) {
		if (!window.isVisible() && visible && !charWindow.isVisible()){
			Logger.log("Refreshing save file information!");
			ContentManager manager = ManagerProvider.getManager(ContentManager.class);
			window.setFiles(manager.getSaveFiles());
		}
		if (!newGame){
			window.setVisible(visible);
		}
		else{
			charWindow.setVisible(visible);
			if (!visible){
				newGame = false;
			}
			window.setVisible(false);
		}
	}

	/**
	 * Visible when either of the two windows is shown.
	 */
	public boolean isVisible() {
		return window.isVisible() || charWindow.isVisible();
	}
	
	public void disable(){
		window.disable();
	}
	
	/**
	 * Does nothing; only reset re-enables the menu window.
	 */
	public void enable() {
	}
	
	public void setPlayer(Player player){
		this.player = player;
		charWindow.setPlayer(player);
	}
	
	/**
	 * Input handling and drawing are skipped while both windows are hidden.
	 */
	public void render(MouseMapper mapper, FrameBuffer buffer) {
		if (!window.isVisible() && !charWindow.isVisible()){
			return;
		}
		GUI.evaluateInput(mapper);
		GUI.render(buffer);
	}
	
	public void process(FrameBuffer buffer) {
	}

	public String getToLoad() {
		return toLoad;
	}

	public void setToLoad(String toLoad) {
		this.toLoad = toLoad;
	}

	/**
	 * True only once the question window reports it is done, not merely after "new game" was
	 * clicked.
	 */
	public boolean isNewGame() {
		return newGame && charWindow.isDone();
	}

	public void setNewGame(boolean newGame) {
		this.newGame = newGame;
	}

	public boolean isShowCredits() {
		return showCredits;
	}

	public void setShowCredits(boolean showCredits) {
		this.showCredits = showCredits;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}
	
	/**
	 * Always false.
	 */
	public boolean isCloseRequested() {
		return false;
	}

}
