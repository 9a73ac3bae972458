/*
 * A pickable lever that swings about Z between pi/2 when closed and 0 when open, and toggles every
 * door attached to it. toggleState only starts a swing and flips the doors; process then advances
 * leverAngle and the rotation matrix each frame until the end state is reached. Door links are
 * indices into the location's door list and are saved and restored along with the swing state.
 */
package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.AbstractMonsterLair;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.astar.DungeonMap;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.Collections;
import java.util.List;

/**
 * An entity for levers.
 */
public class Lever extends DungeonPart {

	public int STATE_CLOSED = 0;
	public int STATE_OPEN = 1;
	public int STATE_OPENING = 2;
	public int STATE_CLOSING = 3;

	private int state = STATE_CLOSED;
	private int[] doors = null;
	private long lastOpen = 0;
	private Matrix rotation = new Matrix();
	/**
	 * Starts at pi/2 to match the closed state and the Z rotation applied in the constructor.
	 */
	private float leverAngle = (float) Math.PI / 2f;

	/**
	 * Creates a new instance of a lever.
	 */
	public Lever() {
		super("lever");
		rotation.rotateZ((float) Math.PI / 2f);
		setPickable(true);
		setCollider(false);		
	}

	public boolean toggleState(Player p, DungeonMap map, AbstractMonsterLair l,
	        AbstractLocation dmp, int source) {

		// A call during a swing returns false, and an open lever is refused until Ticker reports
		// 1500 ms past lastOpen.
		if (state != STATE_OPENING && state != STATE_CLOSING) {
			if (state == STATE_OPEN) {
				if (!Ticker.hasPassed(lastOpen, 1500)) {
					return false;
				}
			}

			if (getView() == null) {
				Logger.log("No view attached to " + this, 1);
				return false;
			}

			// Two passes keep the doors in step: the first only checks each door, viewless, and
			// one refusal aborts before any door or the lever changes; the second toggles them.
			if (doors != null) {
				List all = dmp.getDoors();
				boolean res = true;
				for (int i : doors) {
					// Indices count from the end of the list: with 5 doors, index 0 picks the
					// element at position 4.
					DungeonDoor door = (DungeonDoor) all.get(all.size() - 1 - i);
					Logger.log("Checking door " + i + " of " + all.size()  + "  @ " + door.getPosition());
					res &= door.toggleState(p, map, l, source, true, true, dmp);
				}

				if (!res) {
					Logger.log("Something prevents at least one door from opening...skipping!");
					return false;
				} else {
					Logger.log("All doors free...toggling state!");
				}

				for (int i : doors) {
					DungeonDoor door = (DungeonDoor) all.get(all.size() - 1 - i);
					door.toggleState(p, map, l, source, false, true, dmp);
				}
			} else {
				Logger.log("No doors attached!");
			}

			// The lever swings even when no doors are attached.
			if (state == STATE_CLOSED) {
				state = STATE_OPENING;				
				return true;
			} else if (state == STATE_OPEN) {
				state = STATE_CLOSING;
				return true;
			}
		}

		return false;
	}

	@Override
	public void process(AbstractLocation dms, Player ch, long tslf) {
		// At 0.06 per time unit, a tslf of 10 turns 0.6 rad, so a full swing takes three such
		// steps; at the end the matrix is rebuilt so stepping errors don't accumulate.
		if (state == STATE_OPENING) {
			float angleAdd = -0.06f * tslf;
			leverAngle += angleAdd;
			rotation.rotateZ(angleAdd);

			if (leverAngle <= 0f) {				
				rotation.setIdentity();
				leverAngle = 0f;
				state = STATE_OPEN;				
			}
		}
		if (state == STATE_CLOSING) {
			float angleAdd = 0.06f * tslf;
			leverAngle += angleAdd;
			rotation.rotateZ(angleAdd);

			if (leverAngle >= Math.PI / 2.0) {
				rotation.setIdentity();
				rotation.rotateZ((float) Math.PI / 2);
				leverAngle = (float) Math.PI / 2f;
				state = STATE_CLOSED;				
			}
		}
	}

	/**
	 * Returns the rotation of the lever.
	 */
	public Matrix getLeverRotation() {
		return rotation;
	}

	/**
	 * Returns true when this lever has doors attached, false otherwise.
	 */
	public boolean hasDoors() {
		return doors != null && doors.length > 0;
	}

	/**
	 * Attaches a bunch of doors to this lever. The list contains the indices
	 * of the doors in the location's list of doors.
	 * 
	 * @param doors
	 *            indices of the doors
	 */
	public void setDoors(List<Integer> doors) {
		// Sorts the caller's list in place before copying it.
		Collections.sort(doors);
		this.doors = new int[doors.size()];
		int c = 0;
		for (int t : doors) {
			this.doors[c] = t;
			c++;
		}
	}

	/**
	 * Returns the indices of the doors attached to this lever.
	 * 
	 * @see #setDoors(List)
	 */
	public int[] getDoors() {
		return doors;
	}

	/**
	 * @see Persistable#persist(PersistorStream)
	 */
	@Override
	public void persist(PersistorStream out) throws Exception {
		// restore reads these fields back in the same order, before the superclass data.
		out.write(doors);
		out.write(state);
		out.write(rotation);
		out.write(leverAngle);		
		super.persist(out);
	}

	/**
	 * @see Persistable#restore(RestorerStream, PersistenceContext)
	 */
	@Override
	public void restore(RestorerStream in, PersistenceContext ctx)
	        throws Exception {
		doors = in.readIntArray();
		state = in.readInt();
		rotation.setTo(in.readMatrix());
		leverAngle = in.readFloat();		
		super.restore(in, ctx);
	}
}
