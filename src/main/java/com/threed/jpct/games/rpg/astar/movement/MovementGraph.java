/*
 * Moves one object along a path picked from a graph of waypoint Positions rooted at root.
 * createPath snaps the current location to the nearest graph node. It then runs a depth-first
 * search along child links and again along parent links, and keeps the shorter list. move advances
 * current toward path[pathIndex] by delta per call, unless ProximityDetector returns a decision
 * that replaces the step. used, stack and tmpPos are scratch state shared by the search methods.
 * current must exist before move runs; it is created by createPath, getCurrentPosition or stop
 * with a non-null argument.
 */
package com.threed.jpct.games.rpg.astar.movement;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Npc;

import java.util.ArrayList;
import java.util.Stack;

public class MovementGraph {

	private Position root = null;
	private Position current = null;
	private Position tmpPos = null;
	/**
	 * Index of the next target in path; when it equals path.size() the object has arrived.
	 */
	private int pathIndex = 0;
	/**
	 * Iteration count of the latest search; findPath aborts once it reaches 100.
	 */
	private int cnt = 0;

	private ArrayList<Position> path = new ArrayList<Position>();
	/**
	 * intPath0 holds the forward (children) search result and intPath1 the reverse (parents) one.
	 */
	private ArrayList<Position> intPath0 = new ArrayList<Position>();
	private ArrayList<Position> intPath1 = new ArrayList<Position>();
	private Stack<Position> stack = new Stack<Position>();
	/**
	 * Nodes already visited in the current search, compared by coordinates.
	 */
	private ArrayList<Position> used = new ArrayList<Position>();

	private SimpleVector dir = new SimpleVector();
	private SimpleVector tmp = new SimpleVector();
	/**
	 * Passed to ProximityDetector so that WAITING uses a different release distance.
	 */
	private MoveDecision lastDecision = MoveDecision.STOPPED;

	public MovementGraph() {

	}

	public MovementGraph(Position root) {
		this.root = root;
	}

	public Position getRoot() {
		return root;
	}

	public Position getCurrentPosition() {
		if (current == null) {
			// Copies only root's coordinates, not its graph links.
			current = new Position(root.x, root.z);
		}
		return current;
	}

	public ArrayList<Position> getPath() {
		return (path);
	}

	public Position getTargetPosition() {
		if (pathIndex < path.size()) {
			return path.get(pathIndex);
		}
		return null;
	}

	public MoveDecision move(float delta, Player p, long time, Npc obj,
			ProximityDetector pp) {
		if (pathIndex >= path.size()) {
			lastDecision = MoveDecision.STOPPED;
			return lastDecision;
		}
		MoveDecision state = pp.decideMove(p, obj, time, lastDecision);

		// Any non-null decision (attacking or waiting) replaces movement for this call.
		if (state != null) {
			lastDecision = state;
			return lastDecision;
		}
		Position targetPos = path.get(pathIndex);
		// Within one step of the target, it snaps there and advances. For example, a distance of
		// 0.5 with delta 1 lands exactly on the target.
		if (current.distanceTo(targetPos) < delta) {
			current.setTo(targetPos);
			pathIndex++;
		} else {
			dir.set(targetPos.x, 0, targetPos.z);
			tmp.set(current.x, 0, current.z);
			dir.sub(tmp);
			dir.normalize(dir);
			if (obj != null) {
				MovementUtils.interpolateRotation(obj, dir, time);
			}
			// Direction now has length delta, the step for this call.
			dir.scalarMul(delta);
			float ex = current.x + dir.x;
			float ez = current.z + dir.z;

			// If we moved past the position that we want to go to, jump right
			// into it.
			if ((ex >= targetPos.x && current.x < targetPos.x)
					|| (ex <= targetPos.x && current.x > targetPos.x)) {
				ex = targetPos.x;
			}
			if ((ez >= targetPos.z && current.z < targetPos.z)
					|| (ez <= targetPos.z && current.z > targetPos.z)) {
				ez = targetPos.z;
			}
			current.setTo(ex, ez);
		}
		lastDecision = MoveDecision.MOVED;
		return lastDecision;
	}

	public void createPath(Position target) {
		if (current == null) {
			current = new Position(root.x, root.z);
		}
		// setTo copies the nearest node's children and parents, so the search starts from real
		// graph links.
		tmpPos = snapToPosition(current.x, current.z);
		createPath(target, intPath0, false);
		// Saved because the second search resets cnt.
		int f = cnt;
		createPath(target, intPath1, true);

		Logger.log("Path created in " + (f + cnt) + " iterations!");
		path.clear();
		pathIndex = 0;

		// On equal sizes the reverse path is used.
		if (intPath0.size() < intPath1.size()) {
			path.addAll(intPath0);
		} else {
			path.addAll(intPath1);
		}

		intPath0.clear();
		intPath1.clear();
	}

	private void createPath(Position target, ArrayList<Position> target1,
			boolean reverse) {
		target1.clear();
		used.clear();

		// Compares current, not the snapped node, using exact coordinate equality.
		if (current.equals(target)) {
			return;
		}
		Position p = new Position();
		p.setTo(tmpPos);
		cnt = 0;
		findPath(p, target, target1, reverse);

		used.clear();
	}

	/**
	 * Depth-first search that appends p and tries each neighbour in order. Failed branches are
	 * removed from both the list and used, so a node can be reached again through another branch.
	 * Returns true once t is found, or when the iteration cap hits.
	 */
	private boolean findPath(Position p, Position t, ArrayList<Position> target,
			boolean reverse) {

		used.add(p);
		target.add(p);

		ArrayList<Position> pos = null;
		if (reverse) {
			pos = p.parents;
		} else {
			pos = p.children;
		}

		// Aborting returns true, so the partial list built so far is kept.
		if (++cnt >= 100) {
			Logger.log("Path finding operation took more than 100 iterations, aborting!");
			return true;
		}
		boolean res = false;
		for (int i = 0; i < pos.size() && !res; i++) {
			Position npos = pos.get(i);
			if (npos.equals(t)) {
				target.add(npos);
				res = true;
			} else {
				if (!used.contains(npos)) {
					boolean r1 = findPath(npos, t, target, reverse);
					if (!r1) {
						target.remove(npos);
						used.remove(npos);
					}
					res |= r1;
				}
			}
		}
		return res;
	}

	public Position snapToPosition(float x, float z) {
		if (tmpPos == null) {
			tmpPos = new Position(0, 0);
		}
		tmpPos.setTo(getClosestPosition(x, z));
		return tmpPos;
	}

	/**
	 * Visits every node reachable from root through child links using an explicit stack, and
	 * returns the one with the smallest Euclidean distance to (x, z).
	 */
	public Position getClosestPosition(float x, float z) {
		stack.clear();
		used.clear();
		stack.push(root);

		float delta = 1e9f;
		Position res = null;

		while (!stack.isEmpty()) {
			Position v = stack.pop();
			used.add(v);

			float dist = v.distanceTo(x, z);
			if (dist < delta) {
				delta = dist;
				res = v;
			}
			stack.addAll(v.children);
			// Removes visited nodes, and any stacked entries equal to them, so cycles end.
			stack.removeAll(used);
		}
		stack.clear();
		used.clear();
		return res;
	}

	public String getPrintablePath() {
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < path.size(); i++) {
			res.append(path.get(i).toString());
			if (i < path.size() - 1) {
				res.append(" -> ");
			}
		}
		return res.toString();
	}

	/**
	 * Clears the path; current changes only when last is non-null.
	 */
	public void stop(Position last) {
		pathIndex = 0;
		path.clear();
		if (last != null) {
			if (current == null) {
				current = new Position();
			}
			current.setTo(last);
		}
		lastDecision = MoveDecision.STOPPED;
	}

}
