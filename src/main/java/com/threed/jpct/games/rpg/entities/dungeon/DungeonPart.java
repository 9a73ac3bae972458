package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

/**
 * This is the base class for all dungeon parts.
 */
public class DungeonPart extends Entity {

	private int gridX = 0;
	private int gridZ = 0;

	/**
	 * Creates a new instance of a dungeon part.
	 */
	public DungeonPart(String viewName) {
		super(viewName);
		// View distance and collision distance are both 1420; subclasses such as SSAO may lower
		// them.
		setMaxDistance(1420);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(1420);		
	}

	/**
	 * Sets the start coordinate of this part in the dungeon room grid.
	 * 
	 * @param gridX
	 *            grid coordinate in x direction
	 */
	public void setGridX(int gridX) {
		this.gridX = gridX;
	}

	/**
	 * Returns the start coordinate of this part in the dungeon room grid in x
	 * direction.
	 */
	public int getGridX() {
		return gridX;
	}

	/**
	 * Sets the start coordinate of this part in the dungeon room grid.
	 * 
	 * @param gridZ
	 *            grid coordinate in z direction
	 */
	public void setGridZ(int gridZ) {
		this.gridZ = gridZ;
	}

	/**
	 * Returns the grid coordinate in z direction of this dungeon part.
	 */
	public int getGridZ() {
		return gridZ;
	}

	/**
	 * @see Persistable#persist(PersistorStream)
	 */
	@Override
	public void persist(PersistorStream out) throws Exception {
		// Grid coordinates are written before the entity data, and restore() reads them in the
		// same order.
		out.write(gridX);
		out.write(gridZ);
		super.persist(out);
	}

	/**
	 * @see Persistable#restore(RestorerStream, PersistenceContext)
	 */
	@Override
	public void restore(RestorerStream in, PersistenceContext ctx)
			throws Exception {		
		gridX = in.readInt();
		gridZ = in.readInt();				
		super.restore(in, ctx);
	}
}
