/*
 * Finds a path on a MapMask grid by greedy recursive search. Each step scans the eight neighbours,
 * scores new ones with calculateValue() and descends into the lowest, backtracking to the next
 * best when a branch dead-ends. The open and closed sets, the call count and the result are kept
 * in the instance across calls, and the public getPathToTarget() resets only result, so clear() is
 * what resets the rest between searches. getPath() turns the returned position's parent chain into
 * an ordered list.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AStar {

	private Set<AIGridPosition> closed = null;
	private Set<AIGridPosition> open = null;
	private int itCnt = 0;
	private MapMask mask = null;
	
	private AIGridPosition result = null;

	
	public AStar(MapMask mask) {
		this.mask = mask;
		closed = new HashSet<AIGridPosition>();
		open = new HashSet<AIGridPosition>();
	}

	public void clear() {
		closed.clear();
		open.clear();
		result = null;
		itCnt = 0;
	}
	
	public AIGridPosition getPathToTarget(final Walker walker, GridPosition from, GridPosition to) {		
		
		result = null;
		AIGridPosition start = new AIGridPosition(from);			
		start.setValue(1f);

		getPathToTarget(walker, start, to);
		if (result != null) {
			// A result other than the target means the 130-call budget ran out, so it is flagged
			// as not the final target.
			if (!result.equals(to)) {
				result.setFinalTarget(false);
			}
		}
		return result;
	}
	
 	/**
 	 * Follows parents back from lastPos and reverses them into start-to-end order; the parentless
 	 * start is left out, and a null lastPos leaves the list untouched.
 	 */
 	public void getPath(AIGridPosition lastPos, List<GridPosition> result) {
		if (lastPos == null) return;

		result.clear();
		
		AIGridPosition tra = lastPos;
    	
		while (tra.getParent() != null) {
			result.add(tra);
			tra = tra.getParent();
		}
		
		Collections.reverse(result);
    }
	
	private void getPathToTarget(final Walker walker, final AIGridPosition position, GridPosition target) {
		
		itCnt++;
		// itCnt counts calls over the whole search; at 130 every level stops.
		if (itCnt > 130) return; 
		
		final int xStart = position.getX();
		final int zStart = position.getZ();
		AIGridPosition next = null;

		AIGridPosition[] tmp = null;
		int sp = 0;
		AIGridPosition temp;

		do {			
			// On a retry after a failed branch, this round's candidates leave open so the rescan
			// re-adds them, while the branch just tried, now closed, is skipped.
			if (tmp != null) {
				for (int i = 0; i < sp; i++) {
					open.remove(tmp[i]);
				}
				sp = 0;
			}
			temp = null;
			float lowestValue = -1f;

			for (int xo = -1; xo < 2; xo++) {
				int x = xStart + xo;
				for (int zo = -1; zo < 2; zo++) {
					if (zo == 0 && xo == 0) continue;
					int z = zStart + zo;

					if (!mask.isSomeObstacle(x, z) && !mask.isUnreachable(walker, xStart, zStart, x, z)) {
						// next is reused for rejected neighbours and replaced only once it has
						// been stored in open.
						if (next == null) {
							next = new AIGridPosition(x, z);
						}
						else {
							next.set(x, z);
						}
						if (!open.contains(next)) {
							if (!closed.contains(next)) {
								if (tmp == null) {
									tmp = new AIGridPosition[8];
								}
								open.add(next);
								tmp[sp] = next;
								sp++;
								next.setParent(position);
								next.setValue(next.calculateValue(position, target));

								if (lowestValue == -1f) {
									lowestValue = next.getValue();
									temp = next;
								}
								else {
									if (next.getValue() < lowestValue) {
										lowestValue = next.getValue();
										temp = next;
									}
								}

								next = null;
							}
						}
					}
				}
			}

			if (temp != null) {
				if (temp.equals(target) || (itCnt >= 130)) {
					result = temp;
					if (itCnt >= 130) {
						Logger.log("Max. iterations used. Result is: "+result);
					}
					return;
				}
				else {
					try {
						getPathToTarget(walker, temp, target);
					} catch (Throwable e) {
						// Raising itCnt to the cap ends the loop here and in every caller, e.g.
						// after a StackOverflowError from deep recursion.
						itCnt = 130;
						Logger.log("Stack overflow, aborting path finding!");
					}
				}
			}
		}
		while ((temp != null) && (result == null) && (itCnt < 130));
		closed.add(position);
		open.remove(position);
	}
	
	
}
