package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.SimpleVector;

import java.util.Random;

/**
 * An entity for the ceilings of the dungeon.
 */
public class Ceiling extends DungeonPart {

	private static int[] roughies = new int[100];

	static {
		// The fixed seed makes the table identical on every run, so a given position always picks
		// the same ceiling variant.
		Random rand = new Random(35);
		// The cutoffs give about 10% of entries 1, 40% of entries -1 and 50% of entries 0.
		for (int i = 0; i < roughies.length; i++) {
			float val = rand.nextFloat();
			if (val < 0.1f) {
				roughies[i] = 1;
			} else if (val < 0.5f) {
				roughies[i] = -1;
			} else {
				roughies[i] = 0;
			}

		}
	}

	/**
	 * Creates a new instance of a ceiling entity.
	 */
	public Ceiling() {
		super("ceiling");
	}

	/**
	 * Overwritten for automatically choosing rough variants of this
	 * ceiling.
	 */
	@Override
	public String getViewName() {
		SimpleVector pos = getPosition();
		// The sum is truncated toward zero, and Java's % keeps the sign, so the remainder of a
		// negative x plus z is shifted back into the table's range.
		int val = (int) (pos.x + pos.z);
		int r = roughies[((val % roughies.length) + roughies.length) % roughies.length];
		if (r == 0) {
			return super.getViewName();
		} else {
			// A value of -1 picks the rough ceiling view and a value of 1 reuses the rough floor
			// view.
			return r == -1 ? "rough_ceiling" : "rough_floor";
		}
	}
}
