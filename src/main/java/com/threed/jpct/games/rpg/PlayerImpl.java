/*
 * Turns Android multi-touch events into player walking and view rotation. The touch handler
 * process(MotionEvent, ...) makes a pointer that lands on the joystick knob the walking pointer
 * and most other pointers the look pointer, and it stores their drag offsets in shared fields.
 * move() runs once per frame. It reads those offsets to step the position with ellipsoid
 * collision, run a separate vertical collision step, and apply yaw and clamped pitch. It then
 * clears the look offsets if no touch event arrived since the last frame. Short taps outside the
 * joystick become clicks read through getXClick/getYClick, and process(Camera, ...) switches the
 * joystick into relocation mode after a long press in its area that missed the knob.
 */
package com.threed.jpct.games.rpg;

import android.view.MotionEvent;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.ui.Joystick;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * Class handling the player of the game.
 * 
 */
public class PlayerImpl extends AbstractPlayer {

	private static final float PIH = (float) Math.PI / 2f;

	/**
	 * Angle tolerance in radians, used to snap walking drags onto an axis and, in move(), as the
	 * minimum angle between a step and unit for that step to be applied near enemies.
	 */
	private static final float SNAP = 0.5f;

	/**
	 * Reference direction compared with each horizontal step while nearEnemies is set.
	 */
	private SimpleVector unit = new SimpleVector(0, -1, 0);

	/**
	 * Scratch vectors reused every frame in move(); tmp1 and tmp3 are also reassigned from the
	 * rotation-axis getters and the collision result.
	 */
	private SimpleVector tmp1 = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private SimpleVector tmp3 = new SimpleVector();

	/**
	 * Pointer ids from MotionEvent; -1 means none assigned, and rightPointerId -99 marks a down
	 * inside the joystick bounds but off the knob.
	 */
	private int leftPointerId = -1;
	private int rightPointerId = -1;

	/**
	 * Anchor points with xoffset already subtracted: the walking pointer's down position and the
	 * look pointer's last anchor.
	 */
	private float leftPointerX = 0f;
	private float leftPointerY = 0f;
	private float rightPointerX = 0f;
	private float rightPointerY = 0f;

	/**
	 * Drag offsets computed as anchor minus current position, so positive values mean the finger
	 * moved left or up; dxl/dyl drive walking, dxr/dyr drive looking.
	 */
	private float dxl = 0f;
	private float dyl = 0f;
	private float dxr = 0f;
	private float dyr = 0f;

	/**
	 * divider scales down look offsets; it resets to dividerStore on each new look pointer and
	 * shrinks by 0.25 per move event down to 1, so a longer drag turns more per pixel;
	 * deltaDivider maps the scaled offset to an angle.
	 */
	private float divider = 2f;
	private float dividerStore = 2f;
	private float deltaDivider = 80f;

	/**
	 * Wall-clock times of the last look-pointer down and of a pending down inside the joystick
	 * area (zero when none); circleX/circleY hold that touch's offset from the joystick center for
	 * relocation.
	 */
	private long lastDown = 0L;
	private long lastDownInCircle = 0L;
	private float circleX = 0f;
	private float circleY = 0f;

	/**
	 * Touch events since the last move(); if it is still zero there, the look offsets are cleared
	 * so a resting finger stops turning the view.
	 */
	private int eventCount = 0;

	// Camera smoothing
	private float filter = 0.4f;
	/**
	 * Previous smoothed yaw and pitch steps, reset to zero whenever that axis has no input or
	 * smoothing is off.
	 */
	private float lastXangle = 0;
	private float lastYangle = 0;

	// Touch lock
	private long waitTimestamp = 0L;
	/**
	 * True from a down event until the next up or cancel; the touch lock uses it to tell whether a
	 * finger is still held.
	 */
	private boolean downed = false;

	/**
	 * Scratch vectors for classifying the walking drag direction.
	 */
	private SimpleVector stmp = new SimpleVector();
	private SimpleVector stmp1 = new SimpleVector();

	/**
	 * Ticker time of the last down; while it is under 80 ms old the click getters report -1, and
	 * after that they clear it.
	 */
	private long clickTime = 0L;

	/**
	 * Raises both dividers, so the same drag produces smaller turns.
	 */
	@Override
	public void setMovementAttributes(FrameBuffer fb) {
		divider = 4f;
		dividerStore = 4f;
		deltaDivider = 200f;
	}

	/**
	 * Starting a lock records the time, so process(MotionEvent, ...) can let it expire after 300
	 * ms.
	 */
	@Override
	public void setWaitForRelease(boolean lock) {
		super.setWaitForRelease(lock);
		if (lock) {
			waitTimestamp = Ticker.getTime();
		}
	}

	/**
	 * Returns false and changes nothing when time is zero or the player is scripted; otherwise
	 * returns whether a horizontal step was taken or limitToBorders returned true.
	 */
	@Override
	public boolean move(World world, AbstractLocation location, FastList<ViewObject> objects, long time, boolean cutscene) {

		if (time == 0) {
			return false;
		}

		if (isScripted()) {
			return false;
		}


		float xmove = 0;
		float zmove = 0;

		float speed = getMoveSpeed();

		// Vertical step of time*speed, zeroed during cutscenes and in fly mode; it is collided
		// separately below and only its y part is kept.
		tmp2.set(xmove, cutscene ? 0 : (time * speed), zmove);
		if (flyMode) {
			tmp2.set(0, 0, 0);
		}

		boolean moved = false;

		if (pos != null) {

			// Raises the position by the ellipsoid's y radius so collisions run from its center;
			// it is lowered again after the vertical step.
			pos.y += ellipsoid.y;

			tmp1.set(0, 0, 0);

   			boolean movedXZ = false;

			float nextSpeed = speed;

			// Forward and backward overwrite tmp1 with the Z axis because only one can hold, while
			// strafing adds the X axis, so diagonal input sums two axes before normalizing;
			// adjustSpeed is chained through nextSpeed.
			if (dyl > 0f) {
				tmp1 = getRotation().getZAxis(tmp1);
				setMovementTimeout(false, true);
				nextSpeed = adjustSpeed(nextSpeed, speed, Direction.UP);
				movedXZ = true;
			}

			if (dyl < 0f) {
				tmp1 = getRotation().getZAxis(tmp1);
				tmp1.scalarMul(-1);
				setMovementTimeout(false, false);
				nextSpeed = adjustSpeed(nextSpeed, speed, Direction.DOWN);
				movedXZ = true;
			}

			if (dxl > 0f) {
				tmp3 = getRotation().getXAxis(tmp3);
				tmp3.scalarMul(-1f);
				tmp1.add(tmp3);
				setMovementTimeout(true, false);
				nextSpeed = adjustSpeed(nextSpeed, speed, Direction.RIGHT);
				movedXZ = true;
			}

			if (dxl < 0f) {
				tmp3 = getRotation().getXAxis(tmp3);
				tmp1.add(tmp3);
				setMovementTimeout(true, false);
				nextSpeed = adjustSpeed(nextSpeed, speed, Direction.LEFT);
				movedXZ = true;
			}

			if (movedXZ) {
				// Normalize the direction, then scale it to the current speed
				tmp1 = tmp1.normalize(tmp1);
				tmp1.scalarMul(nextSpeed * time);
				// The ellipsoid check may shorten or redirect the step; 5 is the recursion depth
				// passed to jPCT.
				if (Settings.collisions) {
					tmp1 = world
							.checkCollisionEllipsoid(pos, tmp1, ellipsoid, 5);
				}
				// Near enemies a step is applied only if its angle to unit exceeds SNAP or is NaN;
				// otherwise it is logged and dropped.
				if (nearEnemies) {
					float angle = unit.calcAngle(tmp1);
					if (Float.isNaN(angle) || angle > SNAP) {
						pos.add(tmp1);
					} else {
						Logger.log("Blocked: " + angle + " - " + tmp1);
					}
				} else {
					pos.add(tmp1);
				}

				moved = true;
				// Stores the step per time unit, e.g. a step of (4,0,0) at time 2 gives (2,0,0);
				// this happens even when the near-enemy check dropped the step.
				lastMove.set(tmp1);
				lastMove.scalarMul(1f / time);
				location.getSoundManager().play(location.getStepSound(), 0.2f,
						true);
			} else {
				lastMove.set(0, 0, 0);
				location.getSoundManager().mute(6);
				location.getSoundManager().mute(10);
			}

			// The vertical check runs with collision mode off on the view objects and switches it
			// back on afterwards; an exception is logged and treated as no vertical motion.
			setCollisionMode(objects, false);

			try {
				if (Settings.collisions) {
					tmp1 = world.checkCollisionEllipsoid(pos, tmp2, ellipsoid,
							1);
				}
			} catch (Exception e) {
				Logger.log(e, 1);
				tmp1 = new SimpleVector(0, 0, 0);
			}
			setCollisionMode(objects, true);
			pos.y -= ellipsoid.y;
			// Only the y part of the vertical result is kept, so this step cannot shift the player
			// sideways.
			tmp1.x = 0;
			tmp1.z = 0;
			pos.add(tmp1);

			if (cutscene) {
				pos.y = -48.364845f;
			}

			Matrix rotation = getRotation();

			// Look offsets are divided by divider, flipped on y when Settings.yInverted is set,
			// and the shaker's offsets are added on top.
			float xTurn = dxr / divider;
			float yTurn = (((Settings.yInverted) ? -1f : 1f) * dyr) / divider;

      		shaker.process(this, time);

			float xs = shaker.getX();
			float ys = shaker.getY();

			xTurn += xs;
			yTurn += ys;

			float futureXangle = 0;
			if (xTurn != 0) {
				// Per-frame yaw is tan(|turn|/deltaDivider), with the input clamped to pi/2 and
				// the result capped at 0.4, then divided by the sensitivity divisor; e.g. a turn
				// of 40 with deltaDivider 80 gives tan(0.5) ≈ 0.546, which is capped to 0.4.
				float val = Math.min(0.4f, (float) Math.tan(Math.min(Math.PI / 2, (Math.abs(xTurn) / (float) deltaDivider))));
				futureXangle = val / sensivityDivs[Settings.controlSensivity];
			}
			float futureYangle = 0;
			if (yTurn != 0) {
				// Same curve for pitch but negated, so futureYangle is zero or negative.
				float val = -Math.min(0.4f, (float) Math.tan(Math.min(Math.PI / 2, (Math.abs(yTurn) / (float) deltaDivider))));
				futureYangle = val / sensivityDivs[Settings.controlSensivity];
			}



			if (Settings.cameraSmoothing) {
				// Exponential smoothing: the weight of the previous step is 0.4 minus 0.1 per
				// extra time unit, floored at 0; at time 1 the result is 0.4*last + 0.6*new, and
				// from time 5 on there is no smoothing.
				float ff = filter - ((time - 1) *0.1f);
				if (ff < 0) ff = 0;
				if (xTurn == 0) {
					futureXangle = 0;
					lastXangle = 0;

				} else {
					futureXangle = ff * lastXangle + (1 - ff) * futureXangle;
					lastXangle = futureXangle;
				}
				if (yTurn == 0) {
					futureYangle = 0;
					lastYangle = 0;
				} else {
					futureYangle = ff * lastYangle + (1 - ff) * futureYangle;
					lastYangle = futureYangle;
				}
			} else {
				lastXangle = 0;
				lastYangle = 0;
			}

			// Yaw goes to both viewRot, about its own Y axis, and the movement rotation, so
			// walking follows the view direction.
			if (xTurn < 0) {
				viewRot.rotateAxis(viewRot.getYAxis(tmp1), futureXangle);
				rotation.rotateY(futureXangle);
			}

			if (xTurn > 0) {
				viewRot.rotateAxis(viewRot.getYAxis(tmp1), -futureXangle);
				rotation.rotateY(-futureXangle);
			}

			// Limit the pitch of the view
			if (yTurn > 0) {
				// xAngle accumulates pitch; a step that would pass the limit is cut so xAngle
				// lands exactly on it, and it is dropped with a log if the cut value overshoots
				// the opposite limit.
				if (xAngle < 0.7479982508547126) {
					if (xAngle - futureYangle > 0.7479982508547126) {
						futureYangle += xAngle - futureYangle - 0.7479982508547126;
						if (xAngle - futureYangle < -0.7479982508547126) {
							Logger.log("Overshoot: " + futureYangle, 1);
							futureYangle = 0;
						}
					}
					viewRot.rotateX(futureYangle);
					xAngle -= futureYangle;
				}
			}

			// Mirror case: xAngle += futureYangle lowers xAngle, and the correction lands it
			// exactly on the negative limit.
			if (yTurn < 0) {
				if (xAngle > -0.7479982508547126) {
					if (xAngle + futureYangle < -0.7479982508547126) {
						futureYangle -= xAngle + futureYangle + 0.7479982508547126;
						if (xAngle + futureYangle > 0.7479982508547126) {
							Logger.log("Overshoot: " + futureYangle, 1);
							futureYangle = 0;
						}
					}
					viewRot.rotateX(-futureYangle);
					xAngle += futureYangle;
				}
			}

			// If the accumulated pitch still passes this wider bound, the whole view is reset
			// instead of corrected.
			if (Math.abs(xAngle) > 1.0471975511965976) {
				// Safety breaking...reset the camera
				Logger.log("Extreme overshoot, resetting player view: " + xAngle, 1);
				reset();
			}

			moved = moved | limitToBorders(location, pos, time);
		}

		// The counter is cleared after this check, so the next frame counts only new events.
		if (eventCount <= 0) {
			dxr = 0f;
			dyr = 0f;
		}

		eventCount = 0;

		return moved;
	}

	/**
	 * 1 when the walking finger moved left of its down point, -1 when it moved right, 0 inside the
	 * dead zone or after snapping.
	 */
	@Override
	public int getXMovement() {
		if (dxl == 0) {
			return 0;
		} else if (dxl > 0) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public int getYMovement() {
		// 1 means the finger moved up the screen, -1 down.
		if (dyl == 0) {
			return 0;
		} else if (dyl > 0) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public int getXClick() {
		// A click stays hidden for 80 ms after its down, so a press that turns into a drag, which
		// sets xClick to -1 on move, is never reported; after that, clickTime is cleared and later
		// calls return xClick directly.
		if (!Settings.DETECT_CLICKS) return xClick;
		if (clickTime != 0L && !Ticker.hasPassed(clickTime, 80L)) return -1;
		clickTime = 0L;
		return xClick;
	}

	@Override
	public int getYClick() {
		// Same gating as getXClick; a call to either getter clears clickTime for both.
		if (!Settings.DETECT_CLICKS) return yClick;
		if (clickTime != 0L && !Ticker.hasPassed(clickTime, 80L)) return -1;
		clickTime = 0L;
		return yClick;
	}

 	/**
 	 * True for a secondary pointer going up, the last pointer going up, or a cancel.
 	 */
 	public boolean isUpEvent(MotionEvent evt) {
		int action = evt.getActionMasked();
		return action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
	}

	@Override
	public void process(Camera cam, AbstractLocation location, FastList<ViewObject> objects, long time) {

		// Relocation mode is only updated for positive frame times; the superclass handles the
		// rest of the frame either way.
		if (time > 0) {
			// The -99 indicates, that we got a down event in the joystick area
			// but no motion event. If that down was detected 3 seconds ago, the
			// joystick goes into relocation mode.
			if (rightPointerId == -99 && lastDownInCircle > 0
					&& System.currentTimeMillis() - lastDownInCircle > 3000) {
				Logger.log("Joystick in relocation mode");
				Joystick.setRelocationMode(true);
			} else {
				Joystick.setRelocationMode(false);
			}
		}
		
	   	super.process(cam, location, objects, time);
	}


	/**
	 * Handles one touch event in stages: a touch lock may swallow it, then the down, move and up
	 * branches update pointer assignments and offsets, and any other action re-anchors the look
	 * pointer. xoffset is subtracted from every x coordinate, and eventCount is bumped at the end
	 * so move() sees that input arrived.
	 */
	public void process(MotionEvent evt, int xoffset, TouchPoller poller,
			FrameBuffer fb) {

		int action = evt.getActionMasked();
		int actionIndex = evt.getActionIndex();
		int pointerId = evt.getPointerId(actionIndex);
		int pointerCount = evt.getPointerCount();

		boolean released = false;

		// The lock is dropped at once if no finger is down or a click is pending; otherwise events
		// are swallowed until an up or cancel, which also clears the look pointer, or until 300 ms
		// pass.
		if (waitForRelease) {
			if (!downed || xClick != -1) {
				waitForRelease = false;
				Logger.log("Touch already released!");			
			} else {
				if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					Logger.log("Touch released!");
					waitForRelease = false;
					downed = false;
					dxr = 0f;
					dyr = 0f;
					rightPointerId = -1;
					clickTime = 0L;
					return;
				} else if (!Ticker.hasPassed(waitTimestamp, 300) ){
					// The touch hasn't been released yet
					return;
				} else {
					Logger.log("Touch lock timed out!");
					waitForRelease = false;
				}
			}
			lastDownInCircle = 0L;
		}

		boolean processed = false;

		// Each down records a provisional click at its position and notifies the poller before the
		// pointer is classified.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			Logger.log("Pointer down: " + pointerId + "/"
					+ action + "/" + pointerCount);
			eventCount++;

			downed = true;

			float xp = evt.getX(actionIndex) - xoffset;
				float yp = evt.getY(actionIndex);

				xClick = (int) xp;
				yClick = (int) yp;
				clickTime = Ticker.getTime();

				poller.registerDown(xp, yp);

			// A down on the knob, or any down without a frame buffer, becomes the walking pointer
			// and consumes the click; elsewhere inside the joystick bounds it is marked -99; any
			// other down becomes the look pointer with divider reset.
			if (isKnobed(fb, xp, yp) || fb == null) {
				leftPointerId = pointerId;
				leftPointerX = xp;
				leftPointerY = yp;
				lastDownInCircle = 0;
				consumeClick();
			} else {				
				if (xp < Joystick.getRightEdge(fb) &&
					yp > Joystick.getUpperEdge(fb) &&
					xp > Joystick.getLeftEdge(fb) &&
					yp < Joystick.getLowerEdge(fb)) {
					Logger.log("Joystick area but no actual joystick movement...ignoring!");
					// We ignore this click, but set the right pointerId to -99 to indicate
					// that we got a down event without a corresponding move event.
					rightPointerId = -99;
					dxr = 0f;
					dyr = 0f;
					lastDown = System.currentTimeMillis();
					lastDownInCircle = lastDown;

					// Remember the offset to the joystick's center for relocation
					Point circle = Joystick.getCenter(fb);
					circleX = xp-circle.x;
					circleY = circle.z-yp;
				} else {
					rightPointerId = pointerId;
					rightPointerX = xp;
					rightPointerY = yp;
					lastDown = System.currentTimeMillis();
					lastDownInCircle = 0;
					divider = dividerStore;
				}
			}
			processed = true;
		}

   	if (action == MotionEvent.ACTION_MOVE) {

			// Say we got no click...
			xClick = -1;
			yClick = -1;

			// In relocation mode the first pointer drags the joystick, keeping the stored offset
			// from its center.
			if (rightPointerId == -99 && Joystick.isRelocationMode() && evt.getPointerCount() > 0) {
				Joystick.relocate(fb, evt.getX(0)-xoffset, evt.getY(0), circleX, circleY);
			}
			
			for (int i = 0; i < evt.getPointerCount(); i++) {
				int nextId = evt.getPointerId(i);
				if (leftPointerId != -1 && nextId == leftPointerId) {
					float xp = evt.getX(i) - xoffset;
					float yp = evt.getY(i);

					// Offsets are measured from the fixed down point, so holding the finger away
					// keeps the player walking.
					dxl = leftPointerX - xp;
					dyl = leftPointerY - yp;

					stmp.set(0f, 1f, 0f);
					stmp1.set(dxl, dyl, 0f);
					stmp1.normalize(stmp1);
					// calcAngleFast gives 0 to pi measured from straight up, mirrored to pi to 2pi
					// when dxl is negative; e.g. a drag 100 up and 20 left gives about 0.2, under
					// SNAP, so dxl becomes 0 and the player walks straight forward.
					float angle = stmp.calcAngleFast(stmp1);
					if (dxl < 0) {
						angle = (float) (2 * Math.PI - angle);
					}

					// Nearly vertical drag: drop the sideways part
					if (angle < SNAP || angle > (float) (2 * Math.PI)
							- SNAP) {
						dxl = 0;
					} else if (angle < (float) Math.PI + SNAP
							&& angle > (float) Math.PI - SNAP) {
						dxl = 0;
					// Nearly horizontal drag: drop the forward part
					} else if (angle < (float) Math.PI / 2 + SNAP
							&& angle > (float) Math.PI / 2 - SNAP) {
						dyl = 0;
					} else if (angle < (float) (3 * Math.PI / 2) + SNAP
							&& angle > (float) (3 * Math.PI / 2) - SNAP) {
						dyl = 0;
					}

					// Ignore small moves
					if (Math.abs(dxl) < 15) {
						dxl = 0;
					}
					if (Math.abs(dyl) < 15) {
						dyl = 0;
					}

				} else {
					// Tricky...there is a MOVE event without a former pointer
					// down
					if (rightPointerId == -1) {
						float xp = evt.getX(i) - xoffset;
						float yp = evt.getY(i);
						// A stray move outside the knob adopts that pointer as the look pointer,
						// as if a down had been seen.
						if (!isKnobed(fb, xp, yp)) {
							rightPointerId = nextId;
							rightPointerX = xp;
							rightPointerY = yp;
							eventCount++;
							lastDown = System.currentTimeMillis();
							lastDownInCircle = 0;
							divider = dividerStore;
							Logger.log("Move event without former down event detected: "
									+ pointerId + "/" + action);
						}
					}

					if (nextId == rightPointerId) {
						float xp = evt.getX(i) - xoffset;
						float yp = evt.getY(i);
	
						// The first move after each frame re-anchors after computing the offset,
						// so turns follow per-frame finger motion rather than the total drag.
						dxr = rightPointerX - xp;
						dyr = rightPointerY - yp;
						if (eventCount < 1) {
							rightPointerX = xp;
							rightPointerY = yp;
						}
						// Starting from 4, twelve move events bring divider down to its floor of
						// 1.
						divider -= 0.25f;
						if (divider < 1) {
							divider = 1;
						}
					} 
				}
			}
			processed = true;
		}

		boolean cancel = (action == MotionEvent.ACTION_CANCEL);

		// Up or cancel clears the click; a look pointer released within 300 ms without a cancel
		// restores a click at its release point, and the released pointer's offsets are zeroed.
		if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || cancel) {
			Logger.log("Pointer up: " + pointerId + "/"	+ action + "/" + cancel + "/" + pointerCount);
			released = true;
			downed = false;
			xClick = -1;
			yClick = -1;
			lastDownInCircle = 0;
			if (pointerId == rightPointerId) {
				long duration = System.currentTimeMillis() - lastDown;
				if (!cancel && duration < 300 && pointerId != -1) {
					try {
						// Any exception while reading the release point leaves the click cleared.
						int pointer = evt.findPointerIndex(rightPointerId);
						xClick = (int) evt.getX(pointer) - xoffset;
						yClick = (int) evt.getY(pointer);
					} catch (Exception e) {
						// Ignore this
					}
				}
				rightPointerId = -1;
				dxr = 0f;
				dyr = 0f;
			}
			if (pointerId == leftPointerId) {
				leftPointerId = -1;
				dxl = 0f;
				dyl = 0f;
			}
			processed = true;
		}

		// Any other action re-anchors the look pointer at its current position and stops turning.
		if (!released && !processed) {
			lastDownInCircle = 0;
			for (int i = 0; i < evt.getPointerCount(); i++) {
				int nextId = evt.getPointerId(i);
				if (nextId == rightPointerId) {
					float xp = evt.getX(i) - xoffset;
					float yp = evt.getY(i);
					Logger.log("Event " + action + " remains unprocessed!");
					rightPointerX = xp;
					rightPointerY = yp;
					break;
				}
			}
			dxr = 0f;
			dyr = 0f;
		}

		eventCount++;
	}

	/**
	 * Square hit test: true when the point lies within delta of the joystick center on both axes,
	 * using the center's z as screen y; false without a frame buffer.
	 */
	private boolean isKnobed(FrameBuffer fb, float xp, float yp) {
		if (fb == null) return false;
		Point circle = Joystick.getCenter(fb);
		float delta = Joystick.getDelta(fb);
		if (xp < circle.getX() - delta ||
				xp > circle.getX() + delta ||
				yp < circle.getZ() - delta ||
				yp > circle.getZ() + delta) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Also clears the -99 marker; click state and divider stay as they are.
	 */
	@Override
	public void resetControls() {
		leftPointerId = -1;
		rightPointerId = -1;
		dxl = 0f;
		dyl = 0f;
		dxr = 0f;
		dyr = 0f;
	}

	@Override
	public void moveIndoor() {
		// Nothing to do here...
	}

	@Override
	public String toString() {
		return "Input state: " + dxr + "/" + dyr + "/" + rightPointerX + "/"
				+ rightPointerY + "/" + divider;
	}

}
