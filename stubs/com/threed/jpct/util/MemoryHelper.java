// Stand-in for the absent 3D engine: memory housekeeping, which has nothing to do here.
package com.threed.jpct.util;

public class MemoryHelper {

	public static void compact() {
	}

	public static void printMemory() {
	}
}
