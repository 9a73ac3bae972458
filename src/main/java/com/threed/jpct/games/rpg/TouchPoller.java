package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.util.Point;

import java.util.ArrayList;
import java.util.List;

/**
* Helper to queue touch events for later processing
*/
public class TouchPoller {
		
	/**
	 * Point objects are reused across frames to avoid allocating one per touch.
	 */
	private List<Point> touched = new ArrayList<Point>(); 
	private int cnt = 0; 
		
    /**
    * 
    * @param x the x-coordinate
    * @param z the z-coordinate
    */
	public void registerDown(float x, float z) {
		
		Point current;
		
		if (cnt >= touched.size()) {
			current = new Point(x, z);
			touched.add(current);
		} else {
			current = touched.get(cnt);
		}
		
		current.setX(x);
		current.setZ(z);
		
		cnt++;
		
	}
	
	/**
	 * Checks if there are unprocessed touch events
	 * 
	 * @return True if at least one event is waiting for processing
	 */
	public boolean hasNext() {
		return (cnt > 0);
	}
	
	/**
	 * Returns the next unprocessed event
	 * 
	 * @return The next event to process
	 */
	public Point next() {
		if (cnt > 0) {
			// Events come back newest first, in stack order.
			return touched.get(--cnt);
		} else {
			return null;
		}
	}
	
	/**
	 * Clears the list of unprocessed events
	 */
	public void clear() {
		// Stored points are kept for reuse; only the count is reset.
		cnt = 0;
	}
	
}
