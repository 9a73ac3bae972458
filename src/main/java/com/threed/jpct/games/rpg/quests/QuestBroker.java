package com.threed.jpct.games.rpg.quests;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemAttributes;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.event.Messenger;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistableString;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class does most of the work for quest handling. It checks for the content
 * and advances to the next steps of a quest depending on the events occuring
 * ingame.
 */
public class QuestBroker implements Persistable {

	// Map to associate the final list representation to a string id
	private static Map <String, Quest> id2quest = new HashMap <String, Quest> ();

	// Holds the id of relevant items
	private static Set<Integer> questItems = new HashSet<Integer>();

	// Holding quest events that weren't handled when they happened so they can
	// be processed at a later time.
	private static Set<QuestEvent> unprocessedEvents = new HashSet<QuestEvent> ();

	// List of all quests of the game.
	private static List <Quest> questList = new ArrayList<Quest> ();

	// List of all quests the player knows. If a savegame is loaded this list is
	// rebuilt from the quest entries of the savegame.
	private static List <Quest> knownQuests = new ArrayList<Quest> ();
	
	// Names of the NPCs that have been killed so far.
	private static List<PersistableString> dead = new ArrayList<PersistableString>();

	// Set to true to indicate to the GUI that the questlist order has changed.
	private static boolean reOrdered = false;

	// List of items that needs to be dropped because the inventory is full
	private static List<Item> toDrop = new ArrayList<Item>();

	// Just to update the player's inventory when something changes
	private static InventoryControl inventoryControl=null;

	// To add experience if a quest is completed
	private static Player player = null;
	
	// To listen to changes
	private static QuestStateListener listener;

	/**
	 * Adds a quest to the internal list. It'll later on be used to associate quests
	 * to persistence ids.
	 * 
	 * @param quest
	 */
	public static void addQuest(Quest quest){
		// The first quest seen with a given id wins; later ones with the same id are ignored.
		if (!id2quest.containsKey(quest.getId())){
			id2quest.put(quest.getId(), quest);
			questList.add(quest);
			Integer item = quest.getQuestItem();
			if (item != null){
			  Logger.log("Added quest item: "+item);
				questItems.add(item);
			}
		}
	}
	
	/**
	 * Sums up the experience of all quests.
	 * 
	 * @return
	 */
	public static int getTotalExperience(){		
		int total = 0;
		for (Quest quest : questList){
			if (quest != null){
				total += quest.getExperience();
			}
		}
		return total;
	}

	/**
	 * Stores the references that are needed to update the player and the
	 * inventory.
	 * 
	 * @param player
	 * @param ic
	 */
	public static void inject(Player player, InventoryControl ic){
		inventoryControl = ic;
		QuestBroker.player=player;
	}

	/**
	 * Process an item that's been picked up by the player. If it is a quest relevant
	 * item the quest might be advanced.
	 * 
	 * @param item
	 * @return
	 */
	public static boolean process(Item item) {
		return processEvent(new QuestEvent(item), true);
	}

	/**
	 * Process an NPC ingame. Whenever the player talks to an NPC the quest
	 * might be advanced. 
	 * 
	 * @param npc
	 * @return
	 */
	public static boolean process(Npc npc) {
		return processEvent(new QuestEvent(npc), true);
	}
	
	/**
	 * Tells the quest handler that a NPC/Monster has been killed. The NPC's name is
	 * recorded and the death is processed as a quest event.
	 * 
	 * @param npc
	 */
	public static boolean processDeath(Npc npc) {		
		if (npc.getName() != null) {
			dead.add(new PersistableString(npc.getName()));
			Logger.log("Added "+npc.getName()+" as killed!");
		}
		return processEvent(new QuestEvent(npc, true), true);
	}
	
	/**
	 * Advances a quest by progressing to the next stage. This is what the player
	 * experiences as the follow up for an active quest. It also applies rewards.
	 * 
	 * @param questId
	 */
	public static void advance(String questId) {
		Quest quest= id2quest.get(questId);
		// A null id lookup throws here, and isCompleted does the same. The id must be one
		// registered with addQuest.
		if (!quest.isCanceled() && !quest.isFinished()){
			if (!quest.isStarted()){
				// Only started quests may be advanced by id. Canceled or finished ones are just
				// logged and left alone.
				throw new RuntimeException("Tried to advance a quest that hasn't been started!?");
			}
			advance(quest);
		} 
		else {		
		  Logger.log("Quest has been ended already!");
		}		
	}

	/**
	 * Cancelation of a quest that hasn't been finished yet.
	 * 
	 * @param questId
	 */
	public static void cancel(String questId){
		cancel(id2quest.get(questId));
	}

	/**
	 * Is the quest with the given id completed or canceled?
	 * 
	 * @param questId
	 * @return
	 */
	public static boolean isCompleted(String questId) {
		Quest quest= id2quest.get(questId);
		return (quest.isCanceled() || quest.isFinished());
	}

	/**
	 * Handle a quest event that's been thrown in the game. If it has any relevance
	 * it'll advance a quest. If not it'll be stored and processed whenever it becomes
	 * useful.
	 * 
	 * @param event
	 */
	public static boolean processEvent(QuestEvent event){
		return processEvent(event, true);
	}

	/**
	 * Get a list of items that have to be dropped. The list is empty when nothing is
	 * to be done. The dropped() is to be called when the items in the list have been
	 * processed.
	 * 
	 * @return
	 */
	public static List<Item> getItemsToDrop(){
		return toDrop;
	}

	/**
	 * Called to signal that all items that have to be dropped have been dropped.
	 */
	public static void dropped(){
		toDrop.clear();
	}

	/**
	 * Called from a NPC conversation to check if a certain "NPC speech branch" can be
	 * enabled. This depends on a quest and it's current phase.
	 * 
	 * @param questId
	 * @param stage
	 * @return
	 */
	public static boolean enableDialog(String questId, String stage) {
		// A null or empty stage never enables a dialog. Finished quests still count, so the final
		// stage can be matched.
		if (stage == null || stage.length() <= 0) {
			return false;
		}
		for (int i = 0; i < questList.size(); i++) {
			Quest quest = questList.get(i);
			if ((quest.isStarted() || quest.isFinished()) && !quest.isCanceled()) {
				if (quest.getId().equalsIgnoreCase(questId)) {
					if (quest.getCurrentStage().getId().equalsIgnoreCase(stage)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * This is called when a quest is started. Normally this means the player
	 * talked to an NPC to start the quest.
	 * 
	 * @param qid
	 */
	public static void startQuest(String qid) {
		// A trailing "*" starts every quest whose id begins with the rest of the string. Each one
		// then goes through the normal checks for a single quest.
		if (qid.endsWith("*")){
			//Wildcard to start all quests with matching prefix
			String s = qid.substring(0, qid.length()-1);
			for (String key: id2quest.keySet()){
				if (key.startsWith(s)){
				  Logger.log("Quest "+key+" found that matches the pattern "+s+"!");
					startQuest(key);
				}
			}
			return;
		}
		Quest quest = id2quest.get(qid);
		if (quest == null) {
			Logger.log("No quest found for id " + qid, Logger.ERROR);
			return;
		}
		if (quest.isStarted() || quest.isFinished() || quest.isCanceled()) {
			Logger.log("Quest " + qid + " already started, nothing to do!");
			return;
		}
		quest.setStarted(true);
		Messenger.post(LangTranslator.translate("quest_start"));

		// The rewards of the current stage are granted when the quest starts.
		applyRewards(quest.getCurrentStage());

		// Events that came in before the quest started are replayed right away, so the quest may
		// advance at once.
		applyStoredEvents(quest);

		if (!knownQuests.contains(quest)) {
			knownQuests.add(quest);
		}

		Logger.log("Quest " + qid + " started!");
		
		//Tell the GUI something's changed
		if (QuestBroker.listener!=null)QuestBroker.listener.questChanged(true, false);
	}
	
	public static QuestStateListener getListener() {
		return listener;
	}

	public static void setListener(QuestStateListener listener) {
		QuestBroker.listener = listener;
	}
	
	/**
	 * This method checks if a NPC name occures in the list of dead monsters already. This
	 * is used in case the player talks to somebody this NPC wants to find but that's already
	 * dead. NULL names are always considered to be undefined. 
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isDeadOrUndefined(String name){
		// A null name counts as dead or undefined. Names are compared against the stored
		// PersistableString entries.
		if (name==null) return true;
		for (int i=0;i<dead.size();i++){
			if (dead.get(i).equals(name)) return true;
		}
		return false;
	}
	
	/**
	 * Apply possible rewards for a given stage.
	 * 
	 * @param stage
	 */
	private static void applyRewards(QuestStage stage) {
		if (stage.getReward() != null) {
			addItem(stage.getReward());
			Logger.log("Item " + stage.getReward() + " received!");
		}
		if (stage.getGold()!=null){
			player.addGold(stage.getGold());
      Logger.log(stage.getGold() + " gold received!");
		}
	}

	public static List<Quest> getKnownQuests() {
		return knownQuests;
	}

	/**
	 * Remove an item from the inventory.
	 * 
	 * @param dib
	 */
	private static void removeItem(Integer dib) {
		Item item = ItemBlueprints.getItem(dib);
		if (item != null) {
			item = item.cloneItem();
		}
		if (item != null) {
			if (item.getAttributes() == null) {
				item.setAttributes(ItemAttributes.getDummyAttributes());
			}
			inventoryControl.removeItem(item);
		}
		else {
      Logger.log("No item found for id "+dib);
    }
	}

	/**
	 * Add an item to the inventory. In case the inventory is already full the item
	 * will be added to toDrop.
	 * 
	 * @param dib
	 */
	private static void addItem(Integer dib) {
		Item item;		
		// Ids below 1000000 name a single blueprint. Larger ids pack two numbers into one: the
		// quotient by 1000000 and the remainder, so 3000042 becomes getItem(3, 42).
		if (dib<1000000){			
			item = ItemBlueprints.getItem(dib); 
		} 
		else {			
			item = ItemBlueprints.getItem(dib/1000000,dib-((dib/1000000)*1000000));
		}
		if (item != null) {
			int ret=inventoryControl.addItem(item);
			Logger.log("Added item " + dib);
			if (ret==-1) {
				//not enough space in inventory!!!
				toDrop.add(item);
			}
		}
		else {
      Logger.log("No item found for id " + dib);
    }
	}

	/**
	 * Process a quest event that just occured.
	 * 
	 * @param event
	 * @param allowDelayed
	 * @return
	 */
	private static boolean processEvent(QuestEvent event, boolean allowDelayed) {
		// Has this event been handeled? Otherwise store it for later use.
		boolean ret = false;
		// Every started quest whose next stage matches is advanced, so one event can move several
		// quests forward at once.
		for (int i = 0; i < questList.size(); i++) {
			Quest quest = questList.get(i);
			QuestStage next = quest.getNextStage();
			if (next != null && quest.isStarted()) {
				if (event.getNpc() != null && event.getNpc().equals(next.getNpc())) {
					advance(quest);
					ret = true;
				}
				else if (event.getItemCollected() != null) {				
					if (event.getItemCollected().equals(next.getTriggerItem())) {
						advance(quest);
						ret = true;
					}
				} 
			}
		}
		// Item events are stored only if some quest lists that item as its quest item, and only on
		// a first pass. Replays from applyStoredEvents pass false, so a replayed item event is
		// never stored twice. NPC events are stored whenever nothing handled them, even during a
		// replay.
		if (!ret && ((allowDelayed && event.getItemCollected() != null && questItems.contains(event.getItemCollected())) || event.getNpc() != null)) {
			// The set ignores duplicates by QuestEvent.equals, so an event that is equal to a
			// stored one is not logged again.
			if (unprocessedEvents.add(event)){
			  Logger.log("No quest to handle event " + event.toString()+"...delaying: "+unprocessedEvents.size());
			}
		}
		return ret;
	}

	/**
	 * Advance a quest to the next stage. It will apply all related events stored
	 * in unprocessedEvents. The player gets experience if the quest has been completed
	 * after this advancement.
	 * 
	 * @param quest
	 */
	private static void advance(Quest quest) {
		quest.nextStage();
		QuestStage next = quest.getCurrentStage();
    Logger.log("Quest " + quest.getId() + " advanced to stage " + next.getId());

		applyRewards(next);
		
		if (next.getDonationItem() != null) {
			removeItem(next.getDonationItem());
      Logger.log("Item " + next.getDonationItem() + " removed from inventory!");
		}

		if (quest.getNextStage() == null) {
		  Logger.log("Quest completed");		
		  if (!quest.isFinished()){
		    quest.setFinished(true);
		    
		    //reorder quest if it's not the last new quest in the list of finished/canceled
		    if (knownQuests.size()>1){
					// Removing first and then inserting at an index keeps the list free of
					// duplicates. With a single known quest the order cannot change, so nothing is
					// moved.
					knownQuests.remove(quest);
					int size=knownQuests.size();
					for (int i=0;i<size;i++){
						Quest q=knownQuests.get(i);
						// This test differs from the one in cancel: an unfinished or canceled
						// entry ends the search here. The quest is put back before the first such
						// entry, or next to the end if none is found.
						if ( (!q.isFinished() || q.isCanceled()) || i>=size-1){
							knownQuests.add(i, quest);
							reOrdered=true;
							break;
						}
					}
				}
		    
		    //give experience to player
		    player.getAttributes().addExperience(quest.getExperience());
		    
		    Messenger.post(LangTranslator.translate("quest_ended"));
		  }
		} 
		else {
			// Only a quest that still has a next stage can use stored events. Replaying them may
			// call advance again, recursing through the later stages.
			applyStoredEvents(quest);
		}

		if (!quest.isCanceled() && !quest.isFinished()){
		  Messenger.post(LangTranslator.translate("quest_advanced"));
		}
		
		//Tell the GUI something's changed
		if (QuestBroker.listener!=null)QuestBroker.listener.questChanged(false, true);
	}

	/**
	 * Cancel a quest and give the cancel reward (item) to the player. The quest will
	 * also be moved within the list of known quests.
	 * 
	 * @param quest
	 */
	private static void cancel(Quest quest){
		if (!quest.isCanceled()) {
			quest.setCanceled(true);

			if (knownQuests.size()>1){
				knownQuests.remove(quest);
				int size=knownQuests.size();
				for (int i=0;i<size;i++){
					Quest q=knownQuests.get(i);
					// A canceled quest is put before the first entry that is neither finished nor
					// canceled, or next to the end if there is none.
					if ( (!q.isFinished() && !q.isCanceled()) || i>=size-1){
						knownQuests.add(i, quest);
						reOrdered=true;
						break;
					}
				}
			}


			// Cancel rewards exist only for a cancel item above -1. The donation item of the
			// pending next stage is also taken away in that case.
			if (quest.getCancelItem() > -1) {
				// Give the cancel reward
				addItem(quest.getCancelItem());

				QuestStage next = quest.getNextStage();
				if (next != null) {
					if (next.getDonationItem() != null) {
						removeItem(next.getDonationItem());
            Logger.log("Item " + next.getDonationItem() + " removed from inventory!");
					}
				} 
				else {
          Logger.log("No next stage found, nothing to do!");
        }
			}
			Logger.log("Quest " + quest.getId() + " canceled!");
			Messenger.post(LangTranslator.translate("quest_canceled2"));
		}
	}

	/**
	 * Apply all stored quest events to the quest.
	 * 
	 * @param quest
	 */
	private static void applyStoredEvents(Quest quest) {
		// Each replay can advance the quest and call back into this method. A copy of the set is
		// walked, and events already consumed by a nested replay are skipped.
		Iterator<QuestEvent> it = new ArrayList<QuestEvent>(unprocessedEvents).iterator();
		while (it.hasNext()) {
			QuestEvent event = it.next();
			if (!unprocessedEvents.contains(event)) continue;
			if (event.getNpc()!=null) Logger.log("NPC quest event found in queue!");

			boolean success = processEvent(event, false);

			if (success) {

        Logger.log("Consumed delayed quest event!");

				unprocessedEvents.remove(event);
			}
		}
	}


	@Override
  public List<Persistable> getPersistableChildren() {
		List<Persistable> ret = new ArrayList<Persistable>();
		ret.addAll(PersistableFactory.getPersistableList(dead));
		ret.addAll(PersistableFactory.getPersistableList(knownQuests));
		// The events are copied into a list so they are written in one fixed order.
		ret.addAll(PersistableFactory.getPersistableList(new ArrayList<QuestEvent>(unprocessedEvents)));
		return ret;
	}

	@Override
  public void persist(PersistorStream out) throws Exception {
		//Nothing to persist for this case
	}

	@Override
  public void restore(RestorerStream in, PersistenceContext context) throws Exception {
		// Three lists are read in a fixed order: dead names, quests, events. This must match the
		// order built in getPersistableChildren.
		in.skipName();
		//read list of monsters that have been killed so far
		PersistableList deadList = (PersistableList) Restorer.restoreNext(in, context);
		//read quests from savefile
		PersistableList questNodes = (PersistableList) Restorer.restoreNext(in, context);
		//read events from savefile
		PersistableList eventNodes = (PersistableList) Restorer.restoreNext(in, context);

		Logger.log("Save file contains "+questNodes.size()+" quests and "+eventNodes.size()+" stored events!");

		Logger.log("Resetting quests!");
	
		//First reset all stored data concerning quests
		//because this is soemthing that's done every time
		//a game is loaded whether it's an old game or not.
		for (Quest quest:questList){
			// Every quest is reset before saved state is applied, so a quest missing from the file
			// starts out fresh and nothing is left over from the last game.
			quest.reset();
		}

		Logger.log("Updating quest data!");
		
		//Quests already known to the user
		knownQuests.clear();
		int count = 0;
		for (Quest node:(PersistableList<Quest>)questNodes){
			Iterator<Quest> it = questList.iterator();
			while (it.hasNext()){
				Quest quest = it.next();
				// Saved quests are matched to the loaded quest definitions by id. Unmatched
				// entries are counted and skipped.
				if (quest.getId().equals(node.getId())){
					Logger.log("Processing quest: "+node.getId());
					quest.setFinished(node.isFinished());
					
					quest.setStarted(node.isStarted());
					quest.setStage(node.getStage());
					quest.setCanceled(node.isCanceled());
					knownQuests.add(quest);
					count++;
					break;
				}
			}
		}

		Logger.log("Remaining quests from file that couldn't be matched: "+(questNodes.size()-count));

		Logger.log("Known quests: "+knownQuests.size());
		
		Logger.log("Updating quest events!");
		unprocessedEvents.clear();
		// Events are reloaded as saved. They are not replayed here but only when a quest starts or
		// advances.
		unprocessedEvents.addAll(eventNodes);
		for (int i=0;i<eventNodes.size();i++){
			Logger.log("Processing event: "+eventNodes.get(i));
		}
		
		Logger.log("Updating dead entitiies!");
		dead.clear();
		dead.addAll(deadList);
	}

	public static int size() {
		return questList.size();
	}

	/**
	 * Tells whether the order of the known quests has changed since the last call
	 * and resets that state, so the Quest-GUI can reflect it on the screen.
	 * 
	 * @return
	 */
	public static boolean isReOrdered() {
		// The reordered flag is read and cleared in one call, so each reordering is reported only
		// once.
		boolean ret=reOrdered;
		reOrdered=false;
		return ret;
	}
}
