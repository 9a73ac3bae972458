/*
 * Moves a fired arrow each frame along its rotation's Z axis, or along an aim direction in
 * otherTransformation while keeping the current vertical component, and pitches it a little around
 * its X axis as it flies. On collision it records a sticky entity or calls hit() on every other
 * struck visible view's entity, then blocks itself and broadcasts a hit-by-arrow event. While
 * flying it remembers a dungeon door in state 0 passed within 125 units. A blocked arrow with no
 * target falls until it lands, and recycle clears all of this state for reuse.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.dungeon.DungeonDoor;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.dungeon.DungeonDoorView;

import java.util.Enumeration;

public class Arrow extends AttachableEntity {

	private static final float GRAV = 0.0015f;
	private static final float SPEED = 50f;

	/**
	 * Static and shared by every arrow; the entity is set just before each send.
	 */
	private static BroadcastEvent event = new BroadcastEvent(BroadcastEvent.HIT_BY_ARROW.intValue(), null);
	
	private SimpleVector trans = new SimpleVector();
	
	/**
	 * Null while free, the hit sticky entity, or this arrow itself once it has fallen and landed,
	 * which ends the blocked branch below.
	 */
	private Entity sticksTo = null;
	
	private DungeonDoor passedDoor = null;
	
	/**
	 * package-private construction to force using the EntityPool
	 */
	Arrow() {
		super("arrow");
		setMaxDistance(3000f);
		setTransparency(-1);
		setFadeable(true);
		setOffset(-18f);
		setSourceless(true);
	}


	/**
	 * @see Entity#process(AbstractLocation, Player, long)
	 */
	public void process(AbstractLocation loc, Player player, long time) {
		super.process(loc, player, time);
		
		if (!isAttached() && !isBlocked()) {
			
			if (otherTransformation == null) {
				trans = getRotation().getZAxis(trans);		
			} else {
				// The aim vector gives only the horizontal heading; y still comes from the pitched
				// rotation, so aimed arrows keep their arc.
				float yAxis = (trans = getRotation().getZAxis(trans)).y;
				trans.set(otherTransformation);
				trans.y = yAxis;
			}

			// Distance scales with frame time: a unit axis and time 20 give a move of length 1000.
			trans.scalarMul(SPEED*time);
				
			if (Translator.translate(this, trans, 1)) {
													
				//check if one of the collided objects can take damage
				Enumeration en = loc.getWorld().getObjects();
				while (en.hasMoreElements()) {
					Object3D obj = (Object3D) en.nextElement();
					if (obj.getVisibility() && obj instanceof ViewObject
							&& obj.wasTargetOfLastCollision()) {
						Entity e = ((ViewObject) obj).getCurrentEntity();
						if (e != null) {
							if (e.isSticky()) {
								Logger.log("Arrow sticks to "+e.getViewName()+"!");
								sticksTo = e;
								passedDoor = null;
							}
							else {
								e.hit();
							}
						}
					}
				}
							
				// Sent even if no struck entity was found, since the arrow is blocked either way.
				event.setEntity(this);
				setBlocked(true);
				Broadcaster.send(event, player);
			} else {
				//check if we've passed a door
				Enumeration en = loc.getWorld().getObjects();
				while (en.hasMoreElements()) {
					Object3D obj = (Object3D) en.nextElement();
					if (obj.getVisibility() && obj instanceof DungeonDoorView) {
						Entity e = ((ViewObject) obj).getCurrentEntity();
						if (e != null) {
							DungeonDoor door = (DungeonDoor) e;
							if (door.getState() == 0) {
								float dist = getPosition().distance(e.getPosition());
								if (dist<125f) {
									Logger.log("Arrow has passed door!");
									passedDoor = door;
								}
							}
						}
					}
				}
				// Pitch grows with time, e.g. 20 ms turns by 0.03 radians.
				getRotation().rotateAxis(getRotation().getXAxis(trans), GRAV*time);
			}
		} else if (!isAttached() && isBlocked() && sticksTo != this){
			if (sticksTo != null && !sticksTo.isSticky()) {
				Logger.log("Arrow doesn't stick to "+sticksTo.getViewName()+" anymore!");
				
				unStick();
			} else 	if (sticksTo == null) {
				// Falls 5 units per ms along y until a collision, then marks itself as landed.
				trans.set(0f, time*5f, 0f);			
				if (Translator.translate(this, trans, 1)) {
					setBlocked(true);
					sticksTo = this;
				}				
			}			
		}
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Entity#recycle()
	 */
	public void recycle() {
		super.recycle();
		unStick();
		passedDoor = null;
	}
	
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Entity#getOffset()
	 */
	public float getOffset() {
		// Only a blocked arrow that is still falling uses offset 5; stuck or landed arrows use the
		// inherited one.
		if (sticksTo == null && isBlocked()) {
			return 5f;
		} else {
			return super.getOffset();
		}
	}
	
	public Entity sticksTo() {
		return sticksTo;
	}
	
	public void unStick() {
		sticksTo = null;
		passedDoor = null;
	}

	/**
	 * @return Returns the passedDoor.
	 */
	public DungeonDoor getPassedDoor() {
		return passedDoor;
	}

	/**
	 * @param passedDoor The passedDoor to set.
	 */
	public void setPassedDoor(DungeonDoor passedDoor) {
		this.passedDoor = passedDoor;
	}

}
