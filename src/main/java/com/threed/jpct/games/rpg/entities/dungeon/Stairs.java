package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Portal;
import com.threed.jpct.games.rpg.util.Point;

/**
 * An entity for stairs, moving the player between two dungeon levels when
 * activated.
 */
public class Stairs extends DungeonPart implements Portal {

	private int portalTarget = 1;
	private Point destination = null;
	private boolean readyToEnter = false;
	private boolean decoration = true;
	private SimpleVector tmp = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private boolean down = false;	
	
	/**
	 * Creates a new instance of stairs.
	 */
	public Stairs() {
		super("stairs");
		setIgnoreAngle(true);
	}

	public void process(AbstractLocation dms, Player ch, long tslf) {
		super.process(dms, ch, tslf);

		readyToEnter = false;
		
		// Decoration stairs, the default, and stairs without a view are never ready to enter.
		if (decoration || getView() == null) {
			return;
		}

		SimpleVector pPos = ch.getPosition();
		SimpleVector dPos = getPosition();

		tmp.set(pPos);
		tmp.sub(dPos);
		// The height difference is ignored, so only horizontal distance and angle count.
		tmp.y = 0;
		
		float ang = 0;

		// Stairs going down use a 125 unit range and face the opposite way along the Z axis;
		// stairs going up use 169 units.
		if (tmp.length() < (down ? 125 : 169)) {
			getRotation().getZAxis(tmp2);
			if (down) {
				tmp2.rotateY((float) Math.PI);
			}
			ang = tmp.calcAngle(tmp2);			
			if (ang <= 0.8f) {
				readyToEnter = true;
			}
		}		
	}

	public boolean isReadyToEnter() {
		// The view is checked again, because it may have been removed since the last process()
		// call.
		return readyToEnter && getView() != null;
	}

	public int getPortalTarget() {
		return portalTarget;
	}

	public void setPortalTarget(int portalTarget) {
		this.portalTarget = portalTarget;
	}

	public Point getDestination() {
		return destination;
	}

	/**
	 * Sets the position on the map where the player should end up in the
	 * level loaded by this stair.
	 * 
	 * @param position
	 *            destination position of the player
	 */
	public void setDestination(Point position) {
		// Copies the point, so later changes to the argument do not move the destination.
		destination = new Point(position.x, position.z);
	}

	/**
	 * Returns true if this stair goes down, false if it goes up.
	 * 
	 * @return true on down, false on up
	 */
	public boolean isDown() {
		return down;
	}

	/**
	 * Determines if this stair is a stair "down" or a stair "up".
	 * 
	 * @param down
	 *            true on down, false on up
	 */
	public void setDown(boolean down) {
		this.down = down;
	}

	/**
	 * Returns true if this stair is a decoration.
	 */
	public boolean isDecoration() {
		return decoration;
	}
	
	/**
	 * Sets if this stair is a decoration (and can't be activated) or a real
	 * stair that can be used.
	 * 
	 * @param decoration true for decoration stairs, false for usable stairs
	 */
	public void setDecoration(boolean decoration) {
		this.decoration = decoration;
	}
}
