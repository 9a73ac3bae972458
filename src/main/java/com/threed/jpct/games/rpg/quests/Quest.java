/*
 * Tracks a player's progress through an ordered list of quest stages, along with started, finished
 * and canceled flags, one label per language, an experience value and a cancel item. `persist` and
 * `restore` write and read the id, stage index, the three flags and experience in the same order,
 * so both must change together. Stages, labels and the cancel item are not saved and must be
 * rebuilt by other code. `getActiveQuestStages` returns a list that is reused on every call.
 */
package com.threed.jpct.games.rpg.quests;

import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.LanguageSupport;

import java.util.ArrayList;
import java.util.List;

public class Quest extends AbstractQuestPart implements Persistable {

	private List<QuestStage> stages = new ArrayList<QuestStage>();
	private int stage = 0;
	private boolean finished = false;
	private boolean canceled = false;

	private boolean started = false;

	/**
	 * Indexed by the language id from `LanguageSupport`, so its size is fixed when the quest is
	 * created.
	 */
	private String[] labels = new String[LanguageSupport.getLanguageCount()];

	/**
	 * Reused result list for `getActiveQuestStages`; its contents change on each call.
	 */
	private List<QuestStage> tmp = new ArrayList<QuestStage>();

	private int experience = 0;

	private int cancelItem = -1;
	
	public boolean isStarted() {
		return started;
	}

	/**
	 * Ignored once the quest is finished, so a finished quest cannot be started again without
	 * `reset`.
	 */
	public void setStarted(boolean started) {
		if (!finished) {
			this.started = started;
		}
	}

	public void addStage(QuestStage qs) {
		stages.add(qs);
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Finishing clears `started`, and unfinishing sets it, so the two flags stay opposite after
	 * this call.
	 */
	public void setFinished(boolean finished) {
		this.started = !finished;
		this.finished = finished;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getStage() {
		return stage;
	}

	/**
	 * Advances only while started and not finished, and never past the last stage. With 3 stages
	 * at index 2, the index stays at 2.
	 */
	public void nextStage() {
		if (!finished && started) {
			if (stages.size() > stage + 1) {
				stage = stage + 1;
			}
		}
	}

	/**
	 * Throws if no stages were added or if a restored stage index is out of range.
	 */
	public QuestStage getCurrentStage() {
		return stages.get(stage);
	}

	public QuestStage getNextStage() {
		if (started && !finished) {
			if (stages.size() > stage + 1) {
				return stages.get(stage + 1);
			}
		}
		return null;
	}

	/**
	 * Returns stages 0 through the current index inclusive, so stage 2 gives three entries. It
	 * returns an empty list before the quest starts, unless the quest is finished.
	 */
	public List<QuestStage> getActiveQuestStages() {
		tmp.clear();
		if (isStarted() || isFinished()) {
			for (int i = 0; i < stages.size(); i++) {
				QuestStage qs = stages.get(i);
				tmp.add(qs);
				if (i == stage) {
					break;
				}
			}
		}
		return tmp;
	}

	/**
	 * Returns the trigger item of the first stage that has one, or null if
	 * no stage has a trigger item.
	 */
	public Integer getQuestItem() {
		for (QuestStage stage : stages) {
			if (stage.getTriggerItem() != null) {
				return stage.getTriggerItem();
			}
		}
		return null;
	}

	/**
	 * Each language label may be set only once; a second set throws.
	 */
	public void setLabel(String label, String language) {
		int id = LanguageSupport.getLanguageId(language);
		if (labels[id] == null) {
			labels[id] = label;
		} else {
			throw new RuntimeException("The quest label for " + language
					+ " already exists: " + labels[id]);
		}
	}

	public String getLabel(String language) {
		int id = LanguageSupport.getLanguageId(language);
		String ret = labels[id];
		if (ret == null) {
			throw new RuntimeException("Quest label not defined for language " + language);
		}
		return ret;
	}

	public String getLabel(int id) {
		String ret = labels[id];
		if (ret == null) {
			throw new RuntimeException("Quest label not defined for language " + id);
		}
		return ret;
	}

	/**
	 * Experience, labels, stages and the cancel item are kept.
	 */
	public void reset() {
		this.stage = 0;
		this.finished = false;
		this.started = false;
		this.canceled = false;
	}

	@Override
	public void persist(PersistorStream os) throws Exception {
		os.write(getId());
		os.write(stage);
		os.write(finished);
		os.write(started);
		os.write(canceled);
		os.write(experience);
	}

	@Override
	public void restore(RestorerStream is, PersistenceContext rContext) throws Exception {
		// The id is read back as a string; the order of reads mirrors `persist` exactly.
		setId(is.readString());
		stage = is.readInt();
		finished = is.readBoolean();
		started = is.readBoolean();
		canceled = is.readBoolean();
		experience = is.readInt();
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public int getExperience() {
		return experience;
	}

	public int getCancelItem() {
		return cancelItem;
	}

	public void setCancelItem(int cancelItem) {
		this.cancelItem = cancelItem;
	}
	
	@Override
	public List<Persistable> getPersistableChildren() {
		return null;
	}

}
