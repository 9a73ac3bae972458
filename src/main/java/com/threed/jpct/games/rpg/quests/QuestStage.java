package com.threed.jpct.games.rpg.quests;

/**
 * A stage for a quest. When a quest event is thrown and matches the NPC
 * of this quest's next stage(!) the stage the quest is in will be advanced
 * to this stage. Additionally, the reward is given and the donationItem
 * is removed from the inventory.
 */
public class QuestStage extends AbstractQuestPart {

	/**
	 * Each field is an item id, gold amount or NPC name; null means the stage has none.
	 */
	private Integer reward = null;
	private Integer donationItem = null;
	/**
	 * An item event advances the quest to this stage when the collected item id equals this value.
	 */
	private Integer triggerItem = null;
	private Integer gold = null;
	/**
	 * A talk or kill event for an NPC with this name advances the quest to this stage. The names
	 * are compared exactly.
	 */
	private String npc = null;

	/**
	 * @return the reward
	 */
	public Integer getReward() {
		return reward;
	}

	/**
	 * @param reward the reward to set
	 */
	public void setReward(Integer reward) {
		this.reward = reward;
	}

	/**
	 * @return the donationItem
	 */
	public Integer getDonationItem() {
		return donationItem;
	}

	/**
	 * @param donationItem the donationItem to set
	 */
	public void setDonationItem(Integer donationItem) {
		this.donationItem = donationItem;
	}

	/**
	 * @return the item id of the trigger item
	 */
	public Integer getTriggerItem() {
		return triggerItem;
	}

	/**
	 * @param triggerItem the item id of the trigger item
	 */
	public void setTriggerItem(Integer triggerItem) {
		this.triggerItem = triggerItem;
	}

	/**
	 * @return the npc
	 */
	public String getNpc() {
		return npc;
	}

	/**
	 * @param npc the npc to set
	 */
	public void setNpc(String npc) {
		this.npc = npc;
	}

	/**
	 * @param gold the gold to set
	 */
	public void setGold(Integer gold) {
		this.gold = gold;
	}

	/**
	 * @return the gold
	 */
	public Integer getGold() {
		return gold;
	}
}
