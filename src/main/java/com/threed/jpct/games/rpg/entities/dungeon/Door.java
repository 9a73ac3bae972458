package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Portal;
import com.threed.jpct.games.rpg.util.Point;

/**
 * An entity for doors without moving parts.
 */
public class Door extends DungeonPart implements Portal {

	private SimpleVector tmp = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private boolean readyToEnter = false;

	/**
	 * Creates a new instance of a door.
	 */
	public Door() {
		super("door");
	}

	/**
	 * Entity process.
	 */
	public void process(AbstractLocation dms, Player ch, long tslf) {
		super.process(dms, ch, tslf);

		// Reset on every tick, so the flag only holds while the player is still in range.
		readyToEnter = false;

		SimpleVector pPos = ch.getPosition();
		SimpleVector dPos = getPosition();

		tmp.set(pPos);
		tmp.sub(dPos);

		// The check needs both conditions: the player is within 70 units and within 1.2 radians of
		// the door's local X axis.
		if (tmp.length() < 70) {
			float ang = tmp.calcAngle(getRotation().getXAxis(tmp2));
			if (ang <= 1.2f) {
				readyToEnter = true;
			}
		}
	}

	/**
	 * Returns true when the player is nearby, so he can enter the room behind
	 * the door.
	 */
	public boolean isReadyToEnter() {
		return readyToEnter;
	}

	/**
	 * The door has no destination.
	 */
	public Point getDestination() {
		// Callers must handle a null destination for plain doors.
		return null;
	}

	/**
	 * Returns always 1.
	 */
	public int getPortalTarget() {
		return 1;
	}
}
