package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.AbstractMonsterLair;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.astar.DungeonMap;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Lockable;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * An animated door with moving parts.
 */
public class DungeonDoor extends DungeonPart implements Persistable, Lockable {

	/**
	 * This is the door in a locked state. Used for locking a door to some
	 * kind of lever.
	 */
	private static final int LEVER_LOCKED = 9999;
	/**
	 * STATE_OPENING and STATE_CLOSING mark the animation in progress; process() moves them on to
	 * OPEN or CLOSED.
	 */
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 1;
	public static final int STATE_OPENING = 2;
	public static final int STATE_CLOSING = 3;
	private static final float MAX_ANGLE = 1.45f;
	/**
	 * A closing door is blocked if a monster is nearer than this, or if the player is not farther
	 * than this; the player-only check in toggleState adds 24 to it.
	 */
	private static final float BLOCKING_DISTANCE = 106f;

	private Matrix hingeRotation = new Matrix();
	private SimpleVector hingePosition = new SimpleVector();
	private SimpleVector translation = new SimpleVector();
	private SimpleVector tmp1 = new SimpleVector();

	private int state = STATE_CLOSED;
	private float hingeAngle = 0f;
	private float direction = 1;
	private int lockedBy = 0;
	private long lastOpen = 0;

	/**
	 * Creates a new instance of a dungeon door.
	 */
	public DungeonDoor() {
		super("dungeondoor");
	}

	/**
	 * Sets the rotation matrix of the hinge.
	 */
	public void setHingeRotation(Matrix mat) {
		// Stores the given matrix itself, so process() rotates the caller's object in place.
		hingeRotation = mat;
	}

	/**
	 * Returns the rotation matrix of the hinge.
	 */
	public Matrix getHingeRotation() {
		return hingeRotation;
	}

	/**
	 * Sets the position of the hinge.
	 */
	public void setHingePosition(SimpleVector pos) {
		// Stores the reference; restore() later writes into this same vector with set().
		hingePosition = pos;
	}

	/**
	 * Returns the position of the hinge.
	 */
	public SimpleVector getHingePosition() {
		return hingePosition;
	}

	/**
	 * Toggles between open and closed state. If the door is open, the player is
	 * not too close and no monster is too close, the door will rotate into a
	 * closed position. If it's closed, it will rotate open towards the given
	 * position.
	 * 
	 * @param p
	 *            player
	 * @param m
	 *            map for pathfinding and blocking
	 * @param l
	 *            monster lair to check distance of monsters
	 * @param source
	 *            monster generation to check for
	 * @return true on success
	 */
	public boolean toggleState(Player p, DungeonMap m, AbstractMonsterLair l,
	        int source) {
		return toggleState(p, m, l, source, false, false, null);
	}

	/**
	 * Toggles between open and closed state. If the door is open, the player is
	 * not too close and no monster is too close, the door will rotate into a
	 * closed position. If it's closed, it will rotate open towards the given
	 * position.
	 * 
	 * @param p
	 *            player
	 * @param m
	 *            map for pathfinding and blocking
	 * @param l
	 *            monster lair to check distance of monsters
	 * @param source
	 *            monster generation to check for
	 * @param checkOnly
	 *            if true, only checks for success and doesn't alter state
	 * @param ignoreView
	 *            for ignoring the attached view...useful for doors without a
	 *            view attached
	 * @param dmp
	 *            if ignoreView is true, dmp must be set for allowing the door
	 *            to change it's state to open or closed
	 * @return true on success
	 */
	public boolean toggleState(Player p, DungeonMap m, AbstractMonsterLair l,
	        int source, boolean checkOnly, boolean ignoreView, AbstractLocation dmp) {

		if (!p.isActive() || p.isDead()) {
			return false;
		}

		ViewObject view = getView();

		// A door without a view that is still animating is finished in one jump: 100 ms times
		// 0.075 gives 7.5 radians, which is more than MAX_ANGLE.
		if (ignoreView && view == null) {
			// Door without a view attached opens or closes regardless
			// of the state it was in
			// The next if will do proper error checking
			if (state == STATE_OPENING || state == STATE_CLOSING) {

				if (checkOnly) {
					return true;
				}
				int pState = state;
				// dmp must not be null here, because process() writes the new state into its map
				// provider.
				process(dmp, p, 100);
				Logger.log("Viewless door changed from state " + pState + " to " + state);
			}
		}

		if (state != STATE_OPENING && state != STATE_CLOSING) {

			if (state == STATE_OPEN && !checkOnly && !ignoreView) {
				// A door can only be closed 1500 ms after it finished opening, and only when the
				// player is at least 130 units away (106 + 24).
				if (!Ticker.hasPassed(lastOpen, 1500)) {
					return false;
				} else {
					tmp1.set(p.getPosition());
					if (tmp1.distance(getPosition()) < (BLOCKING_DISTANCE + 24)) {
						// Too close...not closing the door.
						Logger.log("Too close, not closing door!");
						return false;
					}
				}
			}

			if (!ignoreView && view == null) {
				Logger.log("No view attached to " + this, 1);
				return false;
			}

			tmp1.set(p.getPosition());
			if (state == STATE_CLOSED) {
				if (!checkOnly) {
					if (view != null) {
						PolygonManager pm = view.getPolygonManager();
						// The player's side is taken from vertex 0 and the normal of polygon 200,
						// so the view model must have at least 201 polygons.
						SimpleVector na = pm.getTransformedVertex(200, 0);
						na.sub(tmp1);
						// tmp1 now points to the returned vector instead of the field object;
						// later set() calls write into that vector.
						tmp1 = na;
						na = pm.getTransformedNormal(200);
						float dot = na.calcDot(tmp1.normalize(tmp1)); // player
						// The sign of the dot product picks the swing direction, so the door opens
						// away from the player.
						if (dot <= 0) {
							direction = 1;
						} else {
							direction = -1;
						}
					} else {
						// Is only used if view is not set and ignoreView is
						// true
						direction = 1;
					}
					state = STATE_OPENING;					
				}

				Logger.log("Opening door (" + checkOnly + ")");
				return true;
			} else {
				// With a null map an open door never closes and the method returns false.
				if (state == STATE_OPEN && m != null) {
					// Monsters are only checked when the player is more than BLOCKING_DISTANCE
					// away.
					if (tmp1.calcSub(getPosition()).length() > BLOCKING_DISTANCE) {
						FastList<ViewObject> mons = l.getVisibleObjects();
						for (int i = 0; i < mons.size(); i++) {
							ViewObject re = mons.get(i);
							Entity ent = re.getCurrentEntity();
							// Only monsters whose source equals the given source can block the
							// door.
							if (ent != null && ent.getSource() == source) {
								tmp1.set(ent.getPosition());
								if (tmp1.calcSub(getPosition()).length() < BLOCKING_DISTANCE) {
									Logger.log("Npc too close to close door!");
									return false;
								}
							}
						}

						if (!checkOnly) {
							state = STATE_CLOSING;							
							// 2 marks a closed door in the map
							m.set(getGridX(), getGridZ(), 2);
						}

						Logger.log("Closing door (" + checkOnly + ")");
						return true;
					} else {
						Logger.log("Too close to close door!");
					}
				}			
			}
		}

		return false;
	}

	/**
	 * Returns false when the door is in an opening or closing state, true
	 * otherwise.
	 */
	public boolean isSticky() {
		// Returns true only when the door is fully open or fully closed, not while it is moving.
		return state == STATE_OPEN || state == STATE_CLOSED;
	}

	/**
	 * Entity process.
	 */
	public void process(AbstractLocation dms, Player ch, long tslf) {
		// Speed is 0.075 rad per ms, so a full swing to 1.45 rad takes about 19 ms of frame time.
		float delta = tslf * 0.075f;

		if (state == STATE_OPENING) {
			float res = hingeAngle + delta;
			if (res > MAX_ANGLE) {
				// The last step is clamped so hingeAngle stops exactly at MAX_ANGLE and the matrix
				// does not overshoot.
				delta = MAX_ANGLE - hingeAngle;
				state = STATE_OPEN;
				// 3 marks an open door in the map
				dms.getMapProvider().set(getGridX(), getGridZ(), 3);
				lastOpen = Ticker.getTime();
			}
			hingeAngle += delta;
			hingeRotation.rotateY(delta * direction);

		} else if (state == STATE_CLOSING) {
			float res = hingeAngle - delta;

			if (res < 0) {
				state = STATE_CLOSED;
				lastOpen = 0;
				dms.getMapProvider().set(getGridX(), getGridZ(), 2);
				// Rotates back exactly the angle that remains, so the hinge ends at 0 without
				// drifting.
				delta = hingeAngle;
			}
			hingeAngle -= delta;
			hingeRotation.rotateY(-delta * direction);
		}
	}

	/**
	 * Returns the position of this door, including translation of the hinge.
	 */
	public SimpleVector getPosition() {
		// Reuses one shared vector, so the result is overwritten by the next call; callers must
		// copy it if they keep it.
		translation.set(super.getPosition());
		translation.add(hingePosition);
		return translation;
	}

	/**
	 * Sets the state of this door to one of the states defined as static
	 * constants in this class.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns one of the state defined as static constants in this class.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Locks this door so it can't be opened anymore by some source >0.
	 * 
	 * @param source
	 *            NP source or LEVER_LOCKED
	 * @see Lockable#setLockedBy(int)
	 */
	public void setLockedBy(int source) {
		lockedBy = source;
	}

	/**
	 * Unlocks this door.
	 * 
	 * @see Lockable#unlock()
	 */
	public void unlock() {
		lockedBy = 0;
	}

	/**
	 * Returns 0 on false, >0 if the door was locked by some source or 9999
	 * (LEVER_LOCKED) if the door was locked by a lever.
	 * 
	 * @see Lockable#getLockedBy()
	 */
	public int getLockedBy() {
		return lockedBy;
	}

	/**
	 * Returns false if this door is not locked, true otherwise.
	 */
	public boolean isLocked() {
		return lockedBy != 0;
	}

	/**
	 * Returns true if this door is locked by a lever.
	 */
	public boolean isLeverLocked() {
		return lockedBy == LEVER_LOCKED;
	}

	/**
	 * Updates the state of this door in the map to match the state of the door,
	 * so open or closed doors get the correct cost weight.
	 */
	public void updateState(AbstractLocation dmp) {
		// Map cost code: 3 means open or opening, 2 means closed or closing.
		if (state == STATE_OPEN || state == STATE_OPENING) {
			dmp.getMapProvider().set(getGridX(), getGridZ(), 3);
		} else if (state == STATE_CLOSED || state == STATE_CLOSING) {
			dmp.getMapProvider().set(getGridX(), getGridZ(), 2);
		}
	}

	/**
	 * @see Persistable#persist(PersistorStream)
	 */
	@Override
	public void persist(PersistorStream out) throws Exception {
		// This write order must match restore() field for field; the grid and entity data are
		// written last through super.
		out.write(hingePosition);
		out.write(hingeRotation);
		out.write(hingeAngle);
		out.write(direction);
		out.write(state);
		out.write(lockedBy);
		super.persist(out);
	}

	/**
	 * @see Persistable#restore(RestorerStream, PersistenceContext)
	 */
	@Override
	public void restore(RestorerStream in, PersistenceContext ctx)
	        throws Exception {
		// Values are copied into the existing objects, so outside references to the hinge vector
		// and matrix stay valid.
		hingePosition.set(in.readVector());
		hingeRotation.setTo(in.readMatrix());
		hingeAngle = in.readFloat();
		direction = in.readFloat();
		state = in.readInt();
		lockedBy = in.readInt();
		super.restore(in, ctx);
	}
}
