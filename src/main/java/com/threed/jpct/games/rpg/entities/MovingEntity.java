package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

/**
 * Like an Entity, but with an additional vertical offset that is persisted
 * along with it.
 */
public class MovingEntity extends Entity implements Persistable {

	/**
	 * An offset to the absolute y coordinate
	 */
	private float offset = 0f;
	
	/**
	 * CTOR
	 */
	public MovingEntity(String name) {
		super(name);
	}

	/**
	 * Sets the vertical offset for this moving entity
	 */
	public void setOffset(float offset) {
		this.offset = offset;
	}
	
	/**
	 * Returns the vertical offset
	 */
	public float getOffset() {
		return offset;
	}
	
	public void persist(PersistorStream out) throws Exception {
		// Offset is written before the Entity data, and restore must read it first too.
		out.write(offset);
		super.persist(out);
	}
	
	public void restore(RestorerStream in, PersistenceContext context)
			throws Exception {
		// Read first to match persist; swapping the order would misread saves.
		offset = in.readFloat();
		super.restore(in, context);
	}
	
}
