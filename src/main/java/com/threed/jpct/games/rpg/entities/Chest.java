/*
 * Lockable, persistable chest whose one-way clamped animation starts at 0; once that animation is
 * done, the chest skips all processing and reports itself silent. lockedBy holds the id of the
 * locking object and is written before the inherited state, so restore must read it first.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

/**
 * The chest dude... :-) 
 */
public class Chest extends AnimatedEntity implements Lockable, Persistable {

	/**
	 * 0 means unlocked, the value unlock restores.
	 */
	private int lockedBy = 0;
	
	public Chest() {
		super("chest");
		
		adapter = AnimationAdapter.createChestAdapter();
		
		setMaxDistance(5500f);
		setTransparency(-1);
		setFadeable(false);
		setPickable(true);
		setCollider(true);
		setCollisionDistance(240f);
		
		setAnimation(0);
		setReverse(false);
        setClamping(true);
        
        setOneWay(true);
        
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Entity#isSilent()
	 */
	public boolean isSilent() {
		return animationDone();
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Entity#process(com.threed.jpct.games.rpg.AbstractLocation, com.threed.jpct.games.rpg.Player, long)
	 */
	public void process(AbstractLocation loc, Player player, long time) {
		// Skips the inherited processing entirely after the animation has finished.
		if (animationDone()) return;
		super.process(loc, player, time);
	}
	
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Lockable#setLockedBy(int)
	 */
	public void setLockedBy(int object) {
		lockedBy = object;
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Lockable#unlock()
	 */
	public void unlock() {
		lockedBy = 0;
	}

	/**
	 * @see com.threed.jpct.games.rpg.entities.Lockable#getLockedBy()
	 */
	public int getLockedBy() {
		return lockedBy;
	}
	
	/**
	 * @see Persistable#persist(PersistorStream)
	 */
	public void persist(PersistorStream out) throws Exception {
		out.write(lockedBy);
		super.persist(out);
	}
	
	/**
	 * @see Persistable#restore(RestorerStream, PersistenceContext)
	 */
	
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {		
		// Must stay in the same order as persist, ahead of the inherited state.
		lockedBy = in.readInt();
		super.restore(in, context);
	}
	
}
