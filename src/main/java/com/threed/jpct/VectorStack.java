/*
 * Keeps a shared static pool of SimpleVector objects for reuse: pop hands back a pooled vector
 * reset to zero, or a new one when the pool is empty, and push returns a vector to the pool.
 */
package com.threed.jpct;

import java.util.Stack;

class VectorStack {

	private static Stack<SimpleVector> vectors = new Stack<SimpleVector>();
	/**
	 * Counts the vectors reused from the pool.
	 */
	private static int cnt = 0;

	static SimpleVector pop() {
		if (vectors.isEmpty()) {
			return new SimpleVector();
		} else {
			cnt++;
			// Logs once every 1000 reuses, and only when debug logging is on.
			if (cnt % 1000 == 0 && Logger.isDebugEnabled()) {
				Logger.log("SimpleVector creations saved: " + cnt, Logger.DEBUG);
			}
			SimpleVector sv = vectors.pop();
			sv.set(0f, 0f, 0f);
			return sv;
		}
	}

	static SimpleVector pop(float x, float y, float z) {
		SimpleVector sv = pop();
		sv.set(x, y, z);
		return sv;
	}

	static SimpleVector pop(SimpleVector p) {
		SimpleVector sv = pop();
		sv.set(p);
		return sv;
	}

	static void push(SimpleVector v) {
		if (v != null) {
			vectors.push(v);
			// The check runs after the push, so the 1001st vector stays on the stack even though
			// an exception is thrown.
			if (vectors.size() > 1000) {
				throw new RuntimeException("Too many vectors on stack!");
			}
		}
	}
}
