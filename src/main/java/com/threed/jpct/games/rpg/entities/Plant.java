/*
 * Implements a pickable plant that regrows after it has been deactivated and then fades back in.
 * On its first deactivation the plant records the tick time and drops its transparency to 0. If no
 * growth time was set, it draws one between 1,200,000 and 2,400,000 time units. isActive flips the
 * plant back to active only when it is queried after that time has passed, and process then raises
 * transparency by the frame's anime value up to 40. Only plants with a running timer are
 * persisted, and restore reads the fields in the order persist writes them.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.util.Ticker;

/**
 * This is a pretty simple plant entity.
 * 
 */
public class Plant extends Entity implements Persistable {
		
	/**
	 * Shared by all plants, so each new plant gets the next variant number.
	 */
	private static int cnt = 0;

	/**
	 * 0 means no regrowth is pending; otherwise it holds the tick time of the deactivation.
	 */
	private long timer = 0;
	private int transparency = 40;
	private int growthTime = 0;
	
	public Plant() {
		// Cycles the second argument through 1001 to 1008 over all created plants; for example,
		// the ninth plant gets 8 % 8 + 1001 = 1001.
		super("plant", cnt++ % 8 + 1001);
		setMaxDistance(2000f);
		setTransparency(transparency);
		setFadeable(true);
		setPickable(true);
		setCollider(false);
	}		
		
	public void setGrowthTime(int growthTime) {
		this.growthTime = growthTime;
	}
	
	public void setActive(boolean active) {
		if (!active) {
			// Only the first deactivation starts the timer, so deactivating again keeps the
			// original start time and growth time.
			if (timer == 0) {
				timer = Ticker.getTime();
				transparency = 0;
				if (growthTime == 0) {
					growthTime = 1200000 + (int) (Randomizer.getRealRandom() * 1200000f);
				}								
				setTransparency(transparency);
			}
		}
		if (active) {
			// Clearing the timer also makes hasToBePersisted return false.
			timer = 0;
		}
		super.setActive(active);
	}
	
	public boolean isActive() {
		if (!active) {
			// Regrowth is checked only here, so the plant becomes active the first time it is
			// queried after the growth time has passed.
			if (Ticker.getTime()-timer >= growthTime) {
				timer = 0;
				active = true;
			}
		}
		return active;
	}

	// Here we make the plant grow...
	public void process(AbstractLocation env, Player player, long anime) {
		if (active) {
			// 40 is the fully grown value, so the plant does no work once it is reached; for
			// example, from 0 with an anime of 15 it goes 15, 30, then is capped at 40.
			if (transparency != 40) {
				transparency = (int) (transparency+anime);
				if (transparency > 40) {
					transparency = 40;
				}				
				setTransparency(transparency);
				if (getView() != null) {
					getView().setTransparency(transparency);
				}				
			}
		}
	}		
		
	public boolean hasToBePersisted() {
		return timer != 0;
	}	
		
	public void persist(PersistorStream out) throws Exception {
		out.write(timer);
		out.write(transparency);
		out.write(growthTime);
		super.persist(out);
	}
	
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {
		// The stored time goes through the context's adjustTime before it is used as the timer.
		timer = context.adjustTime(in.readLong());
		transparency = in.readInt();
		growthTime = in.readInt();
		super.restore(in, context);		
	}
	
}
