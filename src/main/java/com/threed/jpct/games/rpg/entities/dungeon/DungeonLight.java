package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.Light;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

/**
 * An extended version of Light that remembers its initial intensity and can
 * apply an offset to it.
 * 
 */
public class DungeonLight extends Light {

	private boolean init = false;
	private SimpleVector initCols = new SimpleVector();

	public DungeonLight(World world) {
		super(world);

	}

	/**
	 * Does the same thing than the super class, but also stores the first
	 * given intensity.
	 * 
	 * @see Light#setIntensity(float, float, float)
	 */
	@Override
	public void setIntensity(float r, float g, float b) {
		super.setIntensity(r, g, b);
		// Only the first call is stored as the base, so later calls, including apply(), never move
		// it.
		if (!init) {
			init = true;
			initCols.set(r, g, b);
		}
	}

	/**
	 * Sets the intensity to the initial one plus the given offset. Lights with
	 * an initial red value of 0 (crystals) ignore the offset.
	 * 
	 * @param offset
	 *            offset to the initial intensity
	 */
	public void apply(float offset) {
		// A red value of exactly 0 marks a crystal light, which always keeps its initial colour.
		if (initCols.x == 0) {
			super.setIntensity(initCols.x, initCols.y, initCols.z);
		} else {
			super.setIntensity(initCols.x + offset, initCols.y + offset, initCols.z + offset);
		}
	}

	/**
	 * Uses the same red-equals-zero test as apply().
	 */
	public boolean isCrystal() {
		return initCols.x == 0;
	}
}
