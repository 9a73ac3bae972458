package com.threed.jpct.games.rpg.dialog;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.lang.TextContainer;
import com.threed.jpct.games.rpg.util.LanguageSupport;

import java.util.List;

/**
 * A single answer of a dialog entry.
 * 
 */
public class Answer extends TextContainer {

	// Id of the dialog entry that follows this answer. An empty id is stored
	// as null.
	private String nextId = null;

	private boolean finalAnswer;
	private boolean stopper;
	private List<SimpleVector> newNpcPath = null;

	private String quest = null;

	private String knownItem = null;
	private String ownedItem = null;

	private String advanceQuest = null;
	private String cancelQuest = null;

	private String requiredKnowledge = null;

	private String movie = null;

	public void setNextId(String anId) {
		// Empty and null both mean "no follow-up entry", so Dialog.giveAnswer falls back to
		// advancing to the next qualified entry.
		nextId = "".equals(anId) ? null : anId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setFinalAnswer(boolean finalAnswer) {
		this.finalAnswer = finalAnswer;
	}

	public boolean isFinalAnswer() {
		return finalAnswer;
	}

	/**
	 * Set the text of this answer for a certain language.
	 */
	@Override
	public void setText(String aText, String aLanguage) {
		int languageId = LanguageSupport.getLanguageId(aLanguage);
		// Each language may be set once only; a second text for the same language throws instead
		// of overwriting.
		if (texts[languageId] != null) {
			throw new RuntimeException("The answer for " + aLanguage + " already exists: "
					+ texts[languageId]);
		} else {
			texts[languageId] = aText;
		}
	}

	/**
	 * Returns an answer's text for a given language. If no text exists for
	 * that language, an exception is thrown.
	 */
	@Override
	public String getText(String aLanguage) {
		// Unlike a lenient lookup, a missing translation throws here rather than returning null.
		int languageId = LanguageSupport.getLanguageId(aLanguage);
		String ret = texts[languageId];
		if (ret == null) {
			throw new RuntimeException("Answer not defined for language " + aLanguage);
		}
		return ret;
	}

	/**
	 * Returns an answer's text for a given language.
	 */
	@Override
	public String getText(int aLanguageId) {
		String ret = texts[aLanguageId];
		if (ret == null) {
			throw new RuntimeException("Answer not defined for language " + aLanguageId);
		}
		return ret;
	}

	@Override
	public String toString() {
		// Uses the text in slot 0, which may be null if that language was never set.
		return texts[0];
	}

	/**
	 * A list of waypoints the dialog's npc "gets" when used inside the dialog.
	 */
	public void setNewNpcPath(List<SimpleVector> newNpcPath) {
		// The list is stored as given; DialogControl reads its first element for logging, so it
		// should not be empty.
		this.newNpcPath = newNpcPath;
	}

	public List<SimpleVector> getNewNpcPath() {
		return newNpcPath;
	}

	public void setQuest(String quest) {
		this.quest = quest;
	}

	public String getQuest() {
		return quest;
	}

	public void setAdvanceQuest(String advanceQuest) {
		this.advanceQuest = advanceQuest;
	}

	public String getAdvanceQuest() {
		return advanceQuest;
	}

	public void setRequiredKnowledge(String requiredKnowledge) {
		this.requiredKnowledge = requiredKnowledge;
	}

	public String getRequiredKnowledge() {
		return requiredKnowledge;
	}

	public void setStopper(boolean stopper) {
		this.stopper = stopper;
	}

	public boolean isStopper() {
		return stopper;
	}

	public String getCancelQuest() {
		return cancelQuest;
	}

	public void setCancelQuest(String cancelQuest) {
		this.cancelQuest = cancelQuest;
	}

	public String getKnownItem() {
		return knownItem;
	}

	public void setKnownItem(String knownItem) {
		this.knownItem = knownItem;
	}

	public String getOwnedItem() {
		return ownedItem;
	}

	public void setOwnedItem(String ownedItem) {
		this.ownedItem = ownedItem;
	}

	public String getMovie() {
		return movie;
	}

	public void setMovie(String movie) {
		this.movie = movie;
	}

}
