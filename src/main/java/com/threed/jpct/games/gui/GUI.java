package com.threed.jpct.games.gui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper class that manages the GUI.<br>
 * <br>
 * Use register(...),unregister(...),render(...) and evaluateInput(...) to integrate
 * basic GUI functionality into your program.<br>
 * <br>
 * For most GUI-components you will have to work with GUIListener to get informed about
 * user interaction. It's generally a good idea to swallow all keyboard input if 
 * evaluateInput(...) returns true, because it means, one of the GUI-componenets accepted
 * the mouse-click itself.<br>
 */
public class GUI {

	public static int DEFAULT_HEIGHT = 480;
	
	public static int DEFAULT_WIDTH = 800;

	private static boolean dragging = false;

	private static float additionalScale = 1f;	
	
	private static boolean inEval = false;
	
	private static boolean scaling = true;

	private static List<GUIComponent> components = new ArrayList<GUIComponent>();

	private static List<GUIComponent> toAdd = new ArrayList<GUIComponent>(1);
	
	private static List<GUIComponent> toRemove = new ArrayList<GUIComponent>(1);
	
	private static long time = 0;
	
	private static boolean locked = false;
	
	private static long undragged = 0;

	/**
	 * This method renders all components, that have been registered with
	 * register(...) to the given FrameBuffer.
	 * 
	 * @param buffer
	 *            FrameBuffer to render the components to
	 */
	public static synchronized void render(FrameBuffer buffer) {
		// The size is read once; register and unregister are synchronized like render, so the list
		// cannot change during this loop.
		int size = components.size();
		for (int i = 0; i < size; i++) {
			components.get(i).draw(buffer);
		}
	}

	/**
	 * Locks the GUI for the given number of milliseconds... nothing will be done until
	 * there is an update call after that amount of milliseconds has passed.
	 * 
	 * @param duration
	 */
	public static synchronized void lock(long duration) {
		GUI.lockUnsynced(duration);
	}	
	
	/**
	 * Locks the GUI for the given number of milliseconds... nothing will be done until
	 * there is an update call after that amount of milliseconds has passed.
	 * 
	 * @param duration
	 */
	public static void lockUnsynced(long duration) {
		// The deadline is absolute; a later call replaces an earlier one, even with a shorter
		// duration.
		GUI.time = System.currentTimeMillis() + duration;
		GUI.locked = true;
	}
	
	/**
	 * Returns true if the GUI is currently locked.
	 * 
	 * @return
	 */
	public static boolean isLocked() {
		return(locked);
	}
	
	/**
	 * This method should be called inside of the event handler, that has to determine
	 * if a click on the given point in the world somehow manipulates one of the
	 * GUIComponents. All gui components that return true for isRepellent() will
	 * count here. 
	 *  
	 * @param buffer the FrameBuffer the rendering was done with
	 * @param x first x-coodinate of the viewport to check
	 * @param y first y-coordinate of the viewport to be checked
	 * @param width second x-coordinate of the viewport to be checked
	 * @param height second y-coordinate of the viewport to be checked
	 * @return true, if one of the GUIComponents would be affected by a
	 * click in the given viewport
	 */
	public static boolean isRepelled(FrameBuffer buffer, float x, float y, float width, float height) {		
		float scale = getScale(buffer.getWidth(), buffer.getHeight());
		for (GUIComponent component : components) {
			boolean repelled = isRepellent(x, y, width, height, scale, component);
			if (repelled) {
				return(true);
			}
		}
		return(false);
	}

	/**
	 * Checks if one of the given components is a repellent.
	 * 
	 * @param x first x-coodinate of the viewport to check
	 * @param y first y-coordinate of the viewport to be checked
	 * @param width second x-coordinate of the viewport to be checked
	 * @param height second y-coordinate of the viewport to be checked
	 * @param scale the scale factor to be used to take scaling into account
	 * @param component the component to check for beeing a repellent
	 * @return true if the component is one
	 */
	private static boolean isRepellent(float x, float y, float width, float height, float scale, GUIComponent component) {
		if (component == null) {
			return(false);
		}
		
		// Children are checked first, recursively, so any repellent descendant counts even if the
		// component itself is not repellent.
		FastList<GUIComponent> children = component.children();
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				boolean repelled = isRepellent(x, y, width, height, scale, children.get(i));
				if (repelled) return(true);
			}
		}
		
		if (component.isRepellent()) {
			float gcxr = (component.getX()+component.getParentX()) * scale;
			float gcyr = (component.getY()+component.getParentY()) * scale;
			float gcxr2 = gcxr+component.getWidth()*scale;
			float gcyr2 = gcyr+component.getHeight()*scale;
			// See if the given rectangle is outside of the GUIComponent - if it is,
			// we are not repelled by this component
			if (!(width<gcxr || x>gcxr2 || height<gcyr || y>gcyr2)) return(true);				
		} 
		return(false);		
	}
		
	/**
	 * This method evaluates mouse input possbily aimed at the GUIComponents
	 * registered with register().
	 * <br>
	 * It does not call stopAll() to make sure, that other input streams (like
	 * one from the keyboard) won't have an impact to the input state. It may be a good idea to call 
	 * stopAll() and to reset the input streams, however.
	 * <br><br>
	 * Returns true, if the method did use the actual mouse-click in some way.
	 * It may be a good idea to process events like keyboard events, only if this
	 * method returned false. Otherwise things might happen in the game due to a mouse-click
	 * that was actually meant to be for the GUI.
	 * 
	 * @param mapper the mouse mapper
	 */
	public static boolean evaluateInput(MouseMapper mapper) {
		return(evaluateInput(mapper,false));
	}
	
	/**
	 * This method evaluates mouse input possbily aimed at the GUIComponents
	 * registered with register().
	 * <br>
	 * It does not call stopAll() to make sure, that other input streams (like
	 * one from the keyboard) won't have an impact to the input state. It may be a good idea to call 
	 * stopAll() and to reset the input streams, however.
	 * <br><br>
	 * Returns true, if the method did use the actual mouse-click in some way.
	 * It may be a good idea to process events like keyboard events, only if this
	 * method returned false. Otherwise things might happen in the game due to a mouse-click
	 * that was actually meant to be for the GUI.
	 * 
	 * @param mapper the mouse mapper
	 * @param reverseOrder if true, the components will be evaluated in reverse order -> last to first
	 */
	public static synchronized boolean evaluateInput(MouseMapper mapper, boolean reverseOrder) {			
		try {

			// While locked, input is reported as consumed until the deadline passes; the first
			// call after it clears the lock.
			if (locked) {				
				if (System.currentTimeMillis() < time) {
					return(true);
				} else {
					locked = false;
				}
			}
			
			// Marks that components is being iterated, so register and unregister queue their
			// changes instead of altering the list mid-loop.
			inEval = true;
			int size = components.size();
			boolean result = false;
	
			if (!reverseOrder) {			
				for (int i = 0; i < size; i++) {					
					// A listener may call lock during this loop, so the lock is rechecked before
					// each component; returning there ends the pass early without applying queued
					// adds or removes.
					if (locked) {						
						if (System.currentTimeMillis() < time) {
							return(true);
						} else {
							locked = false;
						}						
					}
					// Every component is evaluated even after one has consumed the click; |= only
					// collects whether any did.
					result |= components.get(i).evaluateInput(mapper);
				}
			} else {
				for (int i = size-1; i >= 0; i--) {					
					if (locked) {						
						if (System.currentTimeMillis() < time) {
							return(true);
						} else {
							locked = false;
						}						
					}					
					result |= components.get(i).evaluateInput(mapper);
				}
			}
			inEval = false;
	
			// Queued changes are applied after the loop, additions before removals, so a component
			// both added and removed in one pass ends up removed.
			if (toAdd.size() > 0) {
				components.addAll(toAdd);
				toAdd.clear();
			}
	
			if (toRemove.size() > 0) {
				components.removeAll(toRemove);
				toRemove.clear();
			}
	
			return (result);
		} catch (Throwable t) {
			Logger.log(t, 1);
			Logger.log("Encountered an error in GUI handling...but ignoring it...!");
			return(false);
		}
	}

	/**
	 * Use this method to make the GUI aware of a component. Otherwise, it will 
	 * not be rendered or considered when using evaluateInput(...).
	 * 
	 * @param component component to be integrated into the gui
	 */
	public static synchronized void register(GUIComponent component) {
		if (inEval) {
			toAdd.add(component);
		} else {
			components.add(component);
		}
	}
	
	/**
	 * Unregisters a GUIComponent from the GUI.  
	 * 
	 * @param component
	 */
	public static synchronized void unregister(GUIComponent component) {
		if (inEval) {
			toRemove.add(component);
		} else {
			components.remove(component);
		}
	}

	/**
	 * Gets the designated coordinate system height for the GUI.
	 * @return int designated height
	 */
	public static int getDefaultHeight() {
		return DEFAULT_HEIGHT;
	}

	/**
	 * Sets the designated coordinate system height for the GUI. All
	 * GUI components will use this height, no matter what the current framebuffer's
	 * width or height is.
	 * 
	 * @param height
	 */
	public static void setDefaultHeight(int height) {
		DEFAULT_HEIGHT = height;
	}

	/**
	 * Gets the current scaling factor for the GUI, if using the designated coordinate
	 * system for the GUI.
	 * 
	 * @param width width of the currently used FrameBuffer
	 * @param height height of the currently used FrameBuffer
	 * 
	 * @return float scaling factor
	 */
	public static float getScale(int width, int height) {		
		// With scaling off, components are drawn at their designated coordinates 1:1.
		if (!scaling) {
			return(1);
		}
		// The smaller ratio keeps the designated layout inside the buffer: for 1600x900 against
		// 800x480, min(1.875, 2.0) gives 1.875.
		float sc1 = (float) height / DEFAULT_HEIGHT;
		float sc2 = (float) width / DEFAULT_WIDTH;
		return (Math.min(sc1, sc2));
	}
	
	/**
	 * Used for the dragging mechanism. This method should be called when the
	 * mouse button is released.
	 */
	public static void setDragging(boolean drag) {
		GUI.dragging = drag;
		if (!drag) {
			undragged = Ticker.getRawTime();
		}
	}
	
	/**
	 * Use this to check if you are currently dragging what ever could be dragged
	 * with the mouse.
	 * 
	 * @return true if the user streches the mouse button...so to say 
	 */
	public static boolean isDragging() {
		return(dragging);
	}
	
	/**
	 * See if the user recently stopped dragging. This rarely makes sense and you
	 * should really know what you are doing, if you start using this 
	 * method.
	 * 
	 * @return true if the user was (recently) dragging
	 */
	public static boolean wasDragging() {
		// True for 100 raw ticker units after setDragging(false).
		return (!dragging && !Ticker.hasPassedRaw(undragged, 100));
	}

	/**
	 * Returns an additional but global scaling factor, that will be used to
	 * enlarge or shrink all GUI components. 
	 * 
	 * @return
	 */
	public static float getAdditionalScale() {
		return additionalScale;
	}

	/**
	 * Set an additional but global scaling factor, that will be used to
	 * enlarge or shrink all GUI components. The parameter should be relative
	 * to 1. So setting the factor to 1.5 rendeing will 50% bigger than normal,
	 * while 0.5 will halve it. 
	 * 
	 * @param scale
	 */
	public static void setAdditionalScale(float scale) {
		GUI.additionalScale = scale;
	}
	
	/**
	 * Sets if the GUI should be scaled for larger resolutions or run in
	 * a 1:1 mode.
	 * 
	 * @param selfScaling
	 */
	public static void setScaling(boolean selfScaling) {
		GUI.scaling = selfScaling;
	}
						
}
