/*
 * Turns Android touch events into the mouse-style state the GUI layer polls: a position, a pressed
 * flag, a dragging flag and a released flag meaning a tap. evaluate feeds events in; the getters
 * report the latest state until resetState clears the pressed and released flags.
 */
package com.threed.jpct.games.rpg;

import android.view.MotionEvent;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.MouseMapper;

/*
 * implementation of mouse reader
 */
public class MouseMapperImpl implements MouseMapper {
	
	private int height = 0;
	
	private int width = 0;

	private boolean dragging = false;
	
	private boolean down = false;
	
	private boolean up = false;
	
	private long downTime = 0;
	
	private float xpos = 0;
	
	private float ypos = 0;
	
	/** If set, move events are ignored until the finger has been held on the screen for the delay time */
	private boolean delayed = false;
	
	/** Millies to wait until we start taking move events into account */
	private int delayTime = 300;

	private int xOffset = 0;	
	
	public MouseMapperImpl(FrameBuffer buffer) {
		height = buffer.getHeight();	
        width = buffer.getWidth();
	}
	
	/**
	 * Any error while reading the event is logged and the event is still reported as handled, so
	 * one bad event does not reach the caller as an exception.
	 */
	public boolean evaluate(MotionEvent event) {
		try {
			return evaluateInternal(event);
		} catch (Throwable e) {
			Logger.log("Touch event missed: "+event);
			return true;
		}
	}
		
	private boolean evaluateInternal(MotionEvent event) {
		int code = event.getAction();
		int action = code & MotionEvent.ACTION_MASK;
        // For multi-touch actions the pointer index sits in the action bits; DOWN and UP, and
        // MOVE, which carries no index there, read the first pointer.
        int pointerIndex = (code & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
        	pointerIndex = 0;
        }
		
		switch(action) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:
			xpos = event.getX(pointerIndex);
			ypos = event.getY(pointerIndex);
			// A second finger touching down also restarts this timer, which both the tap test and
			// the move delay measure from.
			downTime = System.currentTimeMillis();
			down = true;
			up = false;
			return true;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: 
			xpos = event.getX(pointerIndex);
			ypos = event.getY(pointerIndex);
			dragging = false;
			down = false;
			long tim = System.currentTimeMillis() - downTime;
			// Only releases within two seconds of the last down count as a tap; a longer hold just
			// clears the pressed state.
			if (tim < 2000) {
				up = true;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!delayed || System.currentTimeMillis() - downTime > delayTime) {
				xpos = event.getX(pointerIndex);
				ypos = event.getY(pointerIndex);
				dragging = true;
				down = true;
				up = false;
			}
			return true;				
		default: 
			return false;
		}
	} 
	
	@Override
	public void setActive(boolean active) {
	}

	@Override
	public int getMouseX() {
		// The cast binds to xpos alone, so 120.7 with offset 20 gives 100.
		return (int) xpos-xOffset;
	}

	@Override
	public int getMouseY() {
		return (int) ypos;
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}

	@Override
	public boolean buttonDown() {
		return down;
	}

	@Override
	public boolean buttonUp() {
		return up;
	}

	@Override
	public void resetState() {
		up = false;
		down = false;
	}

	@Override
	public int getMaxHeight() {
		return height;
	}

	@Override
	public int getMaxWidth() {
		return width;
	}
	
	@Override
	public void setDelayed(boolean mode) {
		delayed = mode;
	}
	
	public boolean isDelayed() {
		return delayed;
	}
	
	public void setDelayTime(int ms) {
		delayTime = ms;
	}
	
	public int getDelayTime() {
		return delayTime;
	}

	@Override
	public void setXOffset(int x) {
		xOffset = x;
	}
	
}
