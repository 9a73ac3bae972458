/*
 * Holds one NPC's dialog entries by id and tracks the current entry, the entry a restart returns
 * to, and whether the dialog has ended or stopped. Callers fetch the current entry with
 * getNextEntry, which also records that entry's knowledge in Tome, and report the player's choice
 * with giveAnswer. giveAnswer follows the answer's next id; when there is none, advance picks a
 * new entry by asking QuestBroker which entries are enabled. Answers can also start, advance or
 * cancel quests, make Tome forget knowledge and schedule movies. Only the position and the two
 * flags are persisted; the entries are not.
 */
package com.threed.jpct.games.rpg.dialog;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.cutscene.Cinema;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.quests.QuestBroker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that comes with some series of dialog entries. Each answer may
 * point to a follow-up entry. An answer without a follow-up entry lets the
 * dialog advance to the next qualified entry.
 * 
 */
public class Dialog implements Persistable {

	/**
	 * Entries by id; every id must parse as an integer, because advance sorts them numerically.
	 */
	private Map<String, DialogEntry> id2Entry = new HashMap<String, DialogEntry>();

	private String currentId = null;
	private String startingId = null;

	private boolean ended = false;
	private boolean stopped = false;

	/**
	 * The first entry added, used whenever no current id is set.
	 */
	private DialogEntry startDialog = null;

	public void addEntry(DialogEntry aDe) {
		if (id2Entry.containsKey(aDe.getId())) {
			throw new RuntimeException("Duplicate id " + aDe.getId());
		} else {
			// The map is empty only before the first add, so only the first entry becomes the
			// start entry.
			if (id2Entry.size() == 0) {
				startDialog = aDe;
			}
			id2Entry.put(aDe.getId(), aDe);
		}
	}

	/**
	 * Returns null once the dialog has ended or stopped; otherwise the entry for currentId, or the
	 * start entry when currentId is null. A current id with no entry throws.
	 */
	public DialogEntry getNextEntry() {
		if (ended || stopped) {
			return null;
		}

		if (currentId == null) {
			return checkForKnowledge(startDialog);
		} else {
			DialogEntry de = id2Entry.get(currentId);
			if (de == null) {
				throw new RuntimeException("No dialog found for id: '" + currentId + "'");
			}
			return checkForKnowledge(de);
		}

	}

	/**
	 * Letting the dialog calculate the next dialog entry.
	 */
	public void advanceDialog() {
		if (!ended) {
			Logger.log("Advancing dialog that hasn't been ended yet...");
		} else {
			Logger.log("Advancing dialog that has been ended!");
		}
		// Runs whether or not the dialog has ended, because advance clears ended again when it
		// finds a qualified entry.
		advance();
	}

	public void forceClose(DialogEntry entry, InventoryControl inventory) {
		if (entry != null && !ended) {
			// The forced end happens only when exactly one answer is available and it is final;
			// only that answer's quest is started, and its other effects are not applied.
			if (entry.getAnswers(inventory).size() == 1) {
				Answer answer = entry.getAnswers(inventory).get(0);
				if (answer.isFinalAnswer()) {
					if (answer.getQuest() != null) {
						QuestBroker.startQuest(answer.getQuest());
						Logger.log("Quest started despite of forced window close!");
					}
					ended = true;
					Logger.log("Forced dialog ending caused by forced window close!");
				}
			}
		}
	}

	public void giveAnswer(Answer anAnswer) {
		currentId = anAnswer.getNextId();
		// An answer with a next id only moves to that entry; only an answer without one recomputes
		// the entry and may end or stop the dialog. ended is set after advance, because advance
		// resets it to false.
		if (currentId == null) {
			advance();
			ended = anAnswer.isFinalAnswer();
			stopped = anAnswer.isStopper();
		}
		if (anAnswer.getQuest() != null) {
			QuestBroker.startQuest(anAnswer.getQuest());
		}
		if (anAnswer.getAdvanceQuest() != null) {
			QuestBroker.advance(anAnswer.getAdvanceQuest());
		}
		if (anAnswer.getCancelQuest() != null) {
			QuestBroker.cancel(anAnswer.getCancelQuest());
		}
		// A leading minus marks knowledge to remove; Tome.forget strips the minus signs itself.
		if (anAnswer.getRequiredKnowledge() != null && anAnswer.getRequiredKnowledge().startsWith("-")) {
			// first character is a minus --> forget something
			Tome.forget(anAnswer.getRequiredKnowledge());
		}
		if (anAnswer.getMovie() != null) {
			// The movie value may list several movies separated by commas, each scheduled in
			// order.
			String[] movies = anAnswer.getMovie().split(",");
			for (String movie : movies) {
				Cinema.scheduleMovie(movie);
			}
		}
	}

	public boolean hasEnded() {
		return ended;
	}

	public void reset() {
		// Clearing currentId makes getNextEntry begin again from the start entry.
		currentId = null;
		ended = false;
		stopped = false;
	}

	public void startOver() {
		// Returns to the entry advance chose last; ended is kept. With no startingId yet,
		// currentId becomes null and the start entry is used.
		currentId = startingId;
		stopped = false;
	}

	public boolean hasStopped() {
		return stopped;
	}

	public void replicate(Dialog other) {
		// Copies only state, not entries, so a restored dialog can hand its progress to the
		// registered one.
		currentId = other.currentId;
		startingId = other.startingId;
		ended = other.ended;
		stopped = other.stopped;
	}

	/**
	 * Advances to the next reasonable dialog entry.
	 */
	private void advance() {

		List<DialogEntry> list = new ArrayList<DialogEntry>(id2Entry.values());
		Collections.sort(list, new Comparator<DialogEntry>() {
			@Override
			public int compare(DialogEntry o1, DialogEntry o2) {
				// Integer.valueOf throws NumberFormatException for a non-numeric id.
				return Integer.valueOf(o1.getId()).compareTo(Integer.valueOf(o2.getId()));
			}
		});

		// advance to the next quest if possible
		int stage = -1;
		String questId = "";
		// The last enabled entry in id order wins, unless it belongs to the same quest at an equal
		// or lower stage. Example: entry 1 (quest A, stage 1) and entry 2 (quest A, stage 0), both
		// enabled: entry 1 is chosen, and entry 2 is skipped because 0 <= 1. An entry without a
		// stage counts as -99. If none qualifies, currentId stays as it was.
		for (DialogEntry entry : list) {
			boolean b = QuestBroker.enableDialog(entry.getQuestId(), entry.getQuestStage());
			int s;
			if (entry.getQuestStage() != null) {
				s = Integer.valueOf(entry.getQuestStage());
			} else {
				s = -99;
			}

			if (b) {
				if (s <= stage && questId.equals(entry.getQuestId())) {
					// skip this one
				} else {
					// found a qualified dialog
					questId = entry.getQuestId();
					ended = false;
					// Both ids are set, so a later startOver returns to this entry.
					startingId = currentId = entry.getId();
					stage = s;
				}
			}
		}

	}

	/**
	 * If the dialog entry contains knowledge, the Tome is updated.
	 */
	private DialogEntry checkForKnowledge(DialogEntry entry) {
		String knowledge = entry.getKnowledge();
		if (knowledge != null) {
			// Runs on every fetch of the entry; Tome ignores keys it already holds.
			Tome.addKnowledge(knowledge);
		}
		return entry;
	}

	@Override
	public void persist(PersistorStream out) throws Exception {
		// The write order must match the read order in restore.
		out.write(currentId);
		out.write(startingId);
		out.write(ended);
		out.write(stopped);
	}

	@Override
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {
		currentId = in.readString();
		startingId = in.readString();
		ended = in.readBoolean();
		stopped = in.readBoolean();
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		return null;
	}
}
