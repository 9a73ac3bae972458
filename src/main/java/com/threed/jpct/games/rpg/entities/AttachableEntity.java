package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.SimpleVector;

/**
 * Entity that can be attached to other entities. It has a parent, that's is
 * currently in charge of controlling it. Not all attributes of the parent of
 * effecting the entity's behaviour. E.g. for an arrow one can use the rotation
 * of the parent, but has to ignore it's speed etc...
 */
public class AttachableEntity extends MovingEntity {

	/** yes, it's parent;-) */
	private Entity parent = null;

	/** to store other transformations that should be used for the entity's movement */
	protected SimpleVector otherTransformation = null;
		
	public AttachableEntity(String viewName) {
		super(viewName);
	}
	
	/**
	 * If another attachable is based on an older one.
	 */
	public AttachableEntity(String viewName, Entity other) {
		super(viewName);
		setMaxDistance(other.getMaxDistance());
		setTransparency(other.getTransparency());
		setFadeable(other.isFadeable());
	}
		
	/**
	 * Attach this entity to another one (parent that looses control).
	 */
	public void attach(Entity parent) {
		this.parent = parent;
		// A new parent drops any aim direction left over from an earlier shot.
		otherTransformation = null;
	}
	
	/**
	 * Detach this entity from it's parent.
	 */
	public void detach() {
		// The rotation is copied first, because the arrow's rotation was set to the parent's
		// through setTo and must not change when the parent turns.
		setRotation(getRotation().cloneMatrix());		
		parent = null;
	}
	
	/**
	 * Returns the parent, if attached.
	 */
	public Entity getParent() {
		return parent;
	}
	
	/**
	 * If off course if attached, i.e. it has a paraent.
	 */
	public boolean isAttached() {
		return parent != null;
	}

	/**
	 * @see MovingEntity#detachView()
	 */	
	public void detachView() {
		
		// Going back to the pool only when a view exists keeps a second call from storing the same
		// entity twice.
		if (getView() != null) {
			super.detachView();
			EntityPool.storeEntity(this);
		}		
	}

	/**
	 * @see Entity#recycle()
	 */
	public void recycle() {
		setBlocked(false);
		setActive(true);
	}
	
	/**
	 * Implemented, because the parent maby interested, if this entity is ready
	 * for recycling.
	 * 
	 * @return the entity we stick in
	 */
	public Entity sticksTo() {
		return null;
	}
	
	/**
	 * Implemented, because the parent maby interested, if this entity has 
	 * to detach
	 * 
	 */
	public void unStick() {
		//Nothing to do here...
	}
}
