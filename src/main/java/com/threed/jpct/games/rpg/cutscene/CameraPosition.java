package com.threed.jpct.games.rpg.cutscene;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;

public class CameraPosition {

	/**
	 * Up and forward feed the cached orientation matrix; position is kept apart from it.
	 */
	private SimpleVector up;

	private SimpleVector position;

	private SimpleVector forward;

	private Matrix matrix = new Matrix();

	private boolean modified = false;

	private boolean fade;

	public CameraPosition(SimpleVector position, SimpleVector up, SimpleVector forward, boolean fade) {
		// The constructor copies its vectors, but the setters keep the caller's reference.
		this.up = new SimpleVector(up);
		this.position = new SimpleVector(position);
		// Forward may be null, which is the case when the node has no forward attribute.
		if (forward != null) {
			this.forward = new SimpleVector(forward);
		}
		modified = true;
		this.fade = fade;
	}

	/**
	 * @return the up
	 */
	public SimpleVector getUp() {
		return up;
	}

	/**
	 * @param up
	 *            the up to set
	 */
	public void setUp(SimpleVector up) {
		this.up = up;
		modified = true;
	}

	/**
	 * @return the forward
	 */
	public SimpleVector getForward() {
		return forward;
	}

	/**
	 * @param forward
	 *            the forward to set
	 */
	public void setForward(SimpleVector forward) {
		this.forward = forward;
		modified = true;
	}

	/**
	 * @return the position
	 */
	public SimpleVector getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(SimpleVector position) {
		// Position plays no part in the matrix, so the cache is not marked stale here.
		this.position = position;
	}

	/**
	 * Rebuilds the orientation only after up or forward was set. Changing a returned vector in
	 * place does not mark the cache stale.
	 */
	public Matrix getMatrix() {
		if (modified) {
			matrix.setOrientation(forward, up);
			modified = false;
		}
		return matrix;
	}

	public float distance(CameraPosition cp2) {
		return getPosition().distance(cp2.getPosition());
	}

	/**
	 * @return the fade
	 */
	public boolean isFade() {
		return fade;
	}

}
