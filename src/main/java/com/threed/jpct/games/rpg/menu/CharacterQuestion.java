/*
 * Holds one character-creation question: its own texts through the inherited TextContainer, a
 * separate per-language label, and an ordered list of decisions the player can choose between.
 */
package com.threed.jpct.games.rpg.menu;

import com.threed.jpct.games.rpg.lang.TextContainer;

import java.util.ArrayList;
import java.util.List;

public class CharacterQuestion extends TextContainer {


	/**
	 * Kept as its own container so that label texts stay apart from the question texts stored in
	 * this object itself.
	 */
	private TextContainer labelContainer = new TextContainer(){};
	
	private List<CharacterDecision> decisions = new ArrayList<CharacterDecision>(4);
		
	
	public void setLabel(String language, String label){
		labelContainer.setText(language, label);
	}
	
	
	public String getLabel(String language){
		return labelContainer.getText(language);
	}
	
	
	public String getLabel(int labelId){
		return labelContainer.getText(labelId);
	}
	
	
	public void addDecision(CharacterDecision decision){
		decisions.add(decision);
	}
	
	
	/**
	 * Returns the live list, so any change a caller makes to it changes this question.
	 */
	public List<CharacterDecision> getDecisions(){
		return decisions;
	}
	
}
