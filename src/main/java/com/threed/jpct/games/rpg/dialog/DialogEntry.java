/*
 * One NPC line of a dialog: its id, the quest id and stage that let Dialog.advance select it,
 * knowledge that Dialog records when the entry is shown, and its answers. getAnswers keeps only
 * the answers whose knowledge, known-item and owned-item requirements the player currently meets.
 */
package com.threed.jpct.games.rpg.dialog;

import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.lang.TextContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A single entry of a dialog.
 * 
 */
public class DialogEntry extends TextContainer {

	private String id;
	private String questId;
	/**
	 * Kept as a string; Dialog.advance parses it as an int.
	 */
	private String questStage;
	private String knowledge;

	private List<Answer> answers = new ArrayList<Answer>();
	/**
	 * Reused on every call: getAnswers clears and refills it, so a list returned earlier changes
	 * with the next call.
	 */
	private List<Answer> possibleAnwsers = new ArrayList<Answer>();

	/**
	 * Add a possible answer to an entry.
	 */
	public void addAnswer(Answer anAnswer) {
		answers.add(anAnswer);
	}

	/**
	 * Returns the answers of this entry whose requirements are currently met.
	 */
	public List<Answer> getAnswers(InventoryControl inventory) {
		possibleAnwsers.clear();
		for (Answer a : answers) {
			// An unset requirement counts as met. A required knowledge starting with a minus is
			// checked without its minus signs, and a known item must be a numeric item id.
			if (((a.getRequiredKnowledge() == null) || Tome.knows(a.getRequiredKnowledge()))
					&& ((a.getKnownItem() == null) || Tome.knowsItem(a.getKnownItem()))
					&& ((a.getOwnedItem() == null) || inventory.contains(a.getOwnedItem()))) {
				possibleAnwsers.add(a);
			}
		}
		return possibleAnwsers;
	}

	@Override
	public String toString() {
		return texts[0];
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setQuestId(String questId) {
		this.questId = questId;
	}

	public String getQuestId() {
		return questId;
	}

	public void setQuestStage(String questStage) {
		this.questStage = questStage;
	}

	public String getQuestStage() {
		return questStage;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public String getKnowledge() {
		return knowledge;
	}
}
