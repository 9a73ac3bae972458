/*
 * Records one quest-relevant happening: the id of a collected item, or the name of an NPC the
 * player met or killed. QuestBroker keeps events that no started quest could use in a HashSet and
 * replays them later, so equals and hashCode decide which events count as duplicates.
 */
package com.threed.jpct.games.rpg.quests;

import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

import java.util.List;

/**
 * A quest event can either be an event where an item is collected
 * or an npc accepts an item/talks to the player/gets killed. It's just a bean
 * to be stored in a list.
 */
public class QuestEvent implements Persistable{

	/**
	 * Starts at -1, so an event built from an NPC still carries -1 here.
	 */
	private Integer itemCollected=-1;
	private String npc;
	private boolean killed = false;
	
	public QuestEvent(){	
		//Required for persistence
	}

	public QuestEvent(Item item){
		this.itemCollected=item.getId();
	}
	
	public QuestEvent(Npc npc){
		this(npc, false);
	}
	
	public QuestEvent(Npc npc, boolean killed){
		this.npc=npc.getName();
		this.killed=killed;
	}

	public void setItemCollected(Integer itemCollected) {
		this.itemCollected = itemCollected;
	}

	public Integer getItemCollected() {
		return itemCollected;
	}

	public void setNpc(String npc) {
		this.npc = npc;
	}

	public String getNpc() {
		return npc;
	}

	public boolean equals(Object obj){
		if (obj instanceof QuestEvent){
			QuestEvent qe=(QuestEvent) obj;
			boolean ret = true;
			if (itemCollected!=null){
				ret=itemCollected.equals(qe.itemCollected);
			}
			if (npc!=null){
				ret&=npc.equals(qe.npc);
			}

			return ret;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out killed, so a kill and a talk with the same
		// NPC hash alike; item 5 with no NPC hashes to 5.
		int ret=0;
		if (itemCollected!=null){
			ret+=itemCollected.hashCode();
		}
		if (npc!=null){
			ret+=npc.hashCode();
		}
		return ret;
	}

	@SuppressWarnings("rawtypes")
	@Override
  public List<Persistable> getPersistableChildren() {
		return null;
	}

	@Override
  public void persist(PersistorStream out) throws Exception {
		out.write(itemCollected.intValue());
		out.write(npc);
		out.write(killed);
	}

	@Override
  public void restore(RestorerStream in, PersistenceContext context) throws Exception {
		// Reads in the order persist writes: int, string, boolean.
		itemCollected = in.readInt();
		npc = in.readString();
		killed= in.readBoolean();
	}

	public void setKilled(boolean killed) {
		this.killed = killed;
	}

	public boolean isKilled() {
		return killed;
	}
	
	public String toString(){
		return itemCollected+"/"+npc+"/"+killed;
	}
}
