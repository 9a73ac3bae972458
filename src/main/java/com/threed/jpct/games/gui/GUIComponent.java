/*
 * Base of a tree of GUI elements that holds position, size, visibility and listener state, keeps
 * an ordered child list, and routes mouse input and drawing through it. Every component registers
 * with GUI when it is built, and add unregisters it once it has a parent, so GUI keeps only the
 * roots. evaluateInput asks the children before the component itself. It then handles hover,
 * press, click and dragging, including snapping and dropping onto the registered drag targets, and
 * reports each event to the listener. Positions are stored unscaled and relative to the parent,
 * while mouse coordinates arrive in screen pixels and are converted with GUI.getScale.
 */
package com.threed.jpct.games.gui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.rpg.util.FastList;

import java.util.ArrayList;
import java.util.List;

public abstract class GUIComponent {

	/**
	 * Unscaled x relative to the parent; getParentX adds the ancestors' positions to make it
	 * absolute. set, setX and setXOffset may shift it by an x offset.
	 */
	protected int xpos = 0;

	/** anders als xpos bleibt diese unveraendert bei zoom */
	protected int realXpos = -9999;

	protected int ypos = 0;

	/**
	 * Position at the start of a drag, restored when a drop is refused or misses every target.
	 */
	protected int dragStartX = 0;

	protected int dragStartY = 0;

	/**
	 * Screen-pixel distance from the component's scaled left edge to the mouse when the drag
	 * began, so the grab point stays under the cursor.
	 */
	protected int dragOffsetX = 0;

	protected int dragOffsetY = 0;

	protected int width = -1;

	protected int height = -1;

	protected int transparency = -1;

	protected boolean dragable = false;

	/**
	 * Components this one may be dropped on; addDragTarget keeps duplicates out.
	 */
	protected List<GUIComponent> dragTargets = new ArrayList<GUIComponent>();

	protected String label = null;

	/**
	 * Cell size used to snap drops onto this component; 0 turns snapping off on that axis.
	 */
	protected int gridX = 0;

	protected int gridY = 0;

	protected boolean visible = true;

	protected GUIListener listener = null;

	protected boolean fixed = false;
	
	protected RGBColor additionalColor = null;

	protected String eventLabel = null;
	
	protected boolean disposed = false;
	
	/**
	 * When set, input inside the bounds counts as consumed even without a click, so components
	 * evaluated later do not react to it.
	 */
	protected boolean touchy = false;
	
	protected boolean repellent = false;
	
	/** hier gehen nur positive werte... */
	protected int xOffsetLeft = 0;
	
	/**
	 * Amount subtracted from xpos; set and setX apply xOffsetLeft when it is positive and use this
	 * one only otherwise.
	 */
	protected int xOffsetRight = 0;
	
	/**
	 * True from the first drag move until release; while it is true the component follows the
	 * mouse even outside its bounds.
	 */
	private boolean dragging = false;

	private GUIComponent superC = null;

	private FastList<GUIComponent> comps = new FastList<GUIComponent>();

	/**
	 * Scratch copy of comps that evaluateInput iterates, so listener callbacks may add or remove
	 * children during the loop.
	 */
	private FastList<GUIComponent> compsCopy = new FastList<GUIComponent>();
	
	/**
	 * Child asked to come to front; only the latest request is kept until reallyMoveToFront
	 * applies it.
	 */
	private GUIComponent hasToMoveToFront = null;
	
	/**
	 * Result array of getCoords, reused and overwritten by each call.
	 */
	private float[] coords = new float[2];

	/**
	 * When true, children are asked last-first, so the child drawn on top gets input first.
	 */
	protected boolean reverseEvaluation = false;
	
	public GUIComponent() {
		// Every new component enters GUI's registry until add gives it a parent.
		GUI.register(this);
	}
	
	/**
	 * Restores the base x stored by set or setXOffset, if one was stored since realXpos starts at
	 * -9999, and drops both offsets.
	 */
	public void clearXOffset() {
		if (this.realXpos != -9999) {
			this.xpos = this.realXpos;
		}
		
		xOffsetLeft = 0;
		xOffsetRight = 0;
	}
	
	/**
	 * Records the current x as the base before shifting it. Example: xpos 50 and setXOffset(20,
	 * true) give realXpos 50 and xpos 70.
	 */
	public void setXOffset(int xOff, boolean left) {
		realXpos = this.xpos;
		
		if (left) {
			xOffsetLeft = xOff;
			xpos += xOff;
		} else {
			xOffsetRight = xOff;
			xpos -= xOff;
		}		
	}
	
	/**
	 * Unlike set, this leaves realXpos unchanged.
	 */
	public void setX(int x) {
		xpos = x;	
		
		if (xOffsetLeft > 0) {
			xpos = x + xOffsetLeft;
		} else if (xOffsetRight > 0) {
			xpos = x - xOffsetRight;
		}		
	}

	public void setListener(GUIListener listener) {
		this.listener = listener;
	}
	
	public GUIListener getListener() {
		return listener;
	}

	public void setY(int y) {
		ypos = y;
	}
	
	public void set(int x, int y) {
		xpos = x;
		ypos = y;
		realXpos = x;
		
		if (xOffsetLeft > 0) {
			xpos = x + xOffsetLeft;
		} else if (xOffsetRight > 0) {
			xpos = x - xOffsetRight;
		}
	}
	
	public boolean isRepellent() {
		return repellent;
	}
	
	public void setRepellent(boolean rep) {
		repellent = rep;
	}

	public boolean isFixed() {
		return fixed;
	}
	
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
	
	public boolean isTouchy() {
		return touchy;
	}
	
	public void setTouchy(boolean touchy) {
		this.touchy = touchy;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getGridX() {
		return gridX;
	}

	public void setGridX(int gridX) {
		this.gridX = gridX;
	}

	public void setGrid(int x, int y) {
		gridX = x;
		gridY = y;
	}

	public int getGridY() {
		return gridY;
	}
	
	// Anzahl der vorkommen
	public int getGridCountX() {
		// Counts cells, including a partial last one: width 100 and gridX 32 give 100/32+1 = 4,
		// and at least 1 is returned. gridX must be non-zero or the division throws.
		return Math.max(1, width/gridX+1);
	}

	// Anzahl der vorkommen
	public int getGridCountY() {
		// Same count for rows; gridY must be non-zero.
		return Math.max(1, height/gridY+1);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setGridY(int gridY) {
		this.gridY = gridY;
	}

	public boolean isDragable() {
		return dragable;
	}

	public void setDragable(boolean dragable) {
		this.dragable = dragable;
	}		    

	public void removeDragTarget(GUIComponent comp) {
		dragTargets.remove(comp);
	}
	
	public void addDragTarget(GUIComponent comp) {
		if (!dragTargets.contains(comp)) {
			dragTargets.add(comp);
		}
	}

	/**
	 * True only if this component and every ancestor have visible set.
	 */
	public boolean isVisible() {
		boolean vis = visible;

		if (superC != null) {
			vis &= superC.isVisible();
		}

		return vis;
	}

	public int getX() {
		return xpos;
	}

	public int getY() {
		return ypos;
	}

	public int getDragStartX() {
		return dragStartX;
	}

	public int getDragStartY() {
		return dragStartY;
	}

	/**
	 * Sum of all ancestors' positions, which is the absolute origin of this component's
	 * coordinates; 0 for a root.
	 */
	public int getParentX() {
		if (superC != null) {
			return superC.getX() + superC.getParentX();
		}

		return 0;
	}

	public int getParentY() {
		if (superC != null) {
			return superC.getY() + superC.getParentY();
		}

		return 0;
	}

	public GUIComponent getParent() {
		return superC;
	}
	
	/**
	 * Ignores disposed components and ones already contained, and throws when asked to add itself.
	 */
	public synchronized void add(GUIComponent comp) {
		if (comp.isDisposed()) {
			Logger.log("Not adding component, it's already disposed!");
			return;
		}
		
		if (comp == this) {
			throw new RuntimeException("Can't add gui component to itself!");
		}
		
		if (!comps.contains(comp)) {
			// hm, das ist nen bissl hacky
			if (comp.getParent() != null) {
				// The old absolute position minus this component's absolute position keeps the
				// child in the same place on screen. It is computed before remove clears the old
				// parent link. Example: absolute x 300 under this at absolute x 100 gives x 200.
				int x = comp.getParentX() + comp.getX() - this.getParentX() - this.getX();
				int y = comp.getParentY() + comp.getY() - this.getParentY() - this.getY();
				comp.getParent().remove(comp);
				comp.set(x, y);
			}
			comps.add(comp);

			if (listener != null) {
				listener.added(comp, this);
			}

			comp.superC = this;

			GUI.unregister(comp);
		}
	}

	public FastList<GUIComponent> children() {
		return comps;
	}
	
	/**
	 * Reverses the child order through a copy: with three children, i=1 puts child 0 at index 2,
	 * i=2 leaves child 1 at 1, and i=3 puts child 2 at index 0.
	 */
	public void revert() {
	    if (comps == null || comps.size() == 0) { 
	    	return;
	    } 
	    FastList<GUIComponent> orComps = new FastList<GUIComponent>(comps);
	    
	    int i = 0;
	    while (i < comps.size()) {
	      orComps.set(comps.size()-(++i), (GUIComponent) comps.get(i-1));
	    }
	    
	    comps.clear();
	    comps.addAll(orComps);
	}

	/**
	 * Notifies the listener and clears the parent link even if comp was not a child, and drops a
	 * pending front request for it.
	 */
	public synchronized void remove(GUIComponent comp) {
		if (comp != null) {
			comps.remove(comp);
			if (listener != null) {
				listener.removed(comp, this);
			}

			comp.superC = null;
			
			if (comp == this.hasToMoveToFront) {
				this.hasToMoveToFront = null;
			}
		}
	}
	
	/**
	 * Only records the request in the parent; the order changes when the parent next runs
	 * reallyMoveToFront.
	 */
	public void moveToFront() {
		if (superC != null) {
			superC.moveToFront(this);
		}
	}
	
	public void moveToFront(boolean instantly) {
		if (superC != null) {
			superC.moveToFront(this);
			if (instantly) {
				superC.reallyMoveToFront();
			}
		}
	}
	
	public void moveToFront(GUIComponent toFront) {
		this.hasToMoveToFront = toFront;
	}
	
	public void setEventLabel(String label) {
		eventLabel = label;
	}
	
	/**
	 * Moves the pending child to the end of comps, which draw paints last. The request is cleared
	 * whether or not a move was needed.
	 */
	protected void reallyMoveToFront() {
		if (hasToMoveToFront != null && comps.size() > 0) {			
			GUIComponent last = (GUIComponent) comps.get(comps.size() - 1);
			if (last != hasToMoveToFront) {
			    comps.remove(hasToMoveToFront);
			    comps.add(hasToMoveToFront);
			    hasToMoveToFront = null;
			} else {
				hasToMoveToFront = null;
			}
		}
	}

	public boolean evaluateInput(MouseMapper mapper) {
		return evaluateInput(mapper, reverseEvaluation);
	}
	
	/**
	 * The first child that consumes the input, or a locked GUI, ends evaluation with true before
	 * this component sees the input.
	 */
	protected boolean evaluateInput(MouseMapper mapper, boolean reverse) {
		
		boolean consumed = false;
		
		if (isVisible()) {
			compsCopy.clear();
			compsCopy.addAll(comps);
			
			int len = compsCopy.size();
			
			if (!reverse) {
				for (int i = 0; i < len; i++) {
					if (GUI.isLocked()) {
						return true;
					}
					if (compsCopy.get(i).evaluateInput(mapper)) {
						return true;
					}
				}
			} else {
				int i = len - 1;
				while (i >= 0) {
					if (GUI.isLocked()) {
						return true;
					}
					if (compsCopy.get(i).evaluateInput(mapper)) {
						return true;
					}
					i--;
				}
			}

			boolean dragNow = mapper.isDragging();
			boolean anyDown = mapper.buttonDown();
			boolean anyUp = mapper.buttonUp();
			boolean inside = isInside(mapper);
			int mouseX = mapper.getMouseX();
			int mouseY = mapper.getMouseY();
			// Factor from unscaled GUI units to screen pixels.
			float scale = GUI.getScale(mapper.getMaxWidth(), mapper.getMaxHeight());
			
			// Draussen ueberall abfangen, auch wenn	
			// nicht dragable... sonst wird einfach
			// alles getroffen!
			if (touchy) {
				consumed = inside;
			}
				
			// While dragging, hover events name each visible drag target under the mouse;
			// otherwise the target is null.
			if (inside) {
				if (listener != null) {
					if (dragging) {
						int size = dragTargets.size();
						for (int i = 0; i < size; i++) {
							GUIComponent comp = (GUIComponent) dragTargets.get(i);
							if (comp.isVisible() && comp.isInside(mapper)) {
								listener.mouseOver(this, comp);
							}
						}
					} else {
						listener.mouseOver(this, null);
					}
				}
			}

			// A press or click is ignored while the mapper reports a drag.
			if (listener != null && anyDown && !dragNow && inside) {				
				listener.mouseDown(this, getEventLabel());
			}
			
			if (listener != null && anyUp && !dragNow && inside) {	
				// The button state is reset so that components evaluated later do not see the same
				// release. The click is reported in unscaled units relative to this component.
				mapper.resetState();
				float[] fc = getCoords(mapper, mouseX, mouseY);
				
				listener.mouseClicked(this, (int)fc[0], (int)fc[1], getEventLabel());
				consumed = true;
			}

			// A drag that has started continues outside the bounds; a new drag needs a press
			// inside them.
			if ((anyDown || dragging) && isDragable() && (dragging || isInside(mapper))) {
				// GUI.isDragging stops an overlapping component from starting its own drag while
				// another one moves.
				if (dragNow && (dragging || !GUI.isDragging())) {

					if (!dragging) {
						dragStartX = xpos;
						dragStartY = ypos;
						// Example: at scale 2 and absolute x 100, a mouse at 230 gives offset 30.
						// Moving the mouse to 330 then sets xpos to (330-30)/2 = 150, minus the
						// parent x.
						dragOffsetX = (int) (mouseX - (xpos + getParentX()) * scale);
						dragOffsetY = (int) (mouseY - (ypos + getParentY()) * scale);
						if (listener != null) {
							listener.dragStart(this);
						}
					}

					xpos = (int) (((float) mouseX - dragOffsetX) / scale) - getParentX();
					ypos = (int) (((float) mouseY - dragOffsetY) / scale) - getParentY();

					dragging = true;

					// Sonst kann bei Overlap nur eines
					// gedraged werden...
					GUI.setDragging(true);

					reallyMoveToFront();
					return true;
				} else {
					// On release, each visible target is tried in list order. The first one that
					// accepts ends the drag at the snapped position; otherwise the start position
					// is restored.
					if (dragging && !dragNow) {
						dragging = false;
						GUI.setDragging(false);

						int size = dragTargets.size();

						loop : {
							for (int i = 0; i < size; i++) {
								GUIComponent draggedOver = (GUIComponent) dragTargets.get(i);

								if (!draggedOver.isVisible()) {
									continue;
								}

								int xr = xpos;
								int yr = ypos;

								// Grab point in unscaled units; the parent offset added below
								// makes it absolute like xc and yc.
								int xcm = (int) (dragOffsetX / scale) + xr;
								int ycm = (int) (dragOffsetY / scale) + yr;

								int xc = xr + getParentX();
								int yc = yr + getParentY();

								// without a grid, the plain position is reported to the drop listeners
								int dxr = xr;
								int dyr = yr;

								// Snaps to the target's grid cell under the mouse. Example: scale
								// 1, mouse x 250, target at absolute x 100, gridX 32: xmr 150,
								// column 4, absolute x 100+128 = 228.
								if (draggedOver.gridX != 0) {
									int xmr = (int) (mouseX / scale - draggedOver.xpos - draggedOver.getParentX());
									dxr = xmr / draggedOver.gridX;
									xc = draggedOver.gridX * dxr + draggedOver.getParentX() + draggedOver.xpos;
									xr = xc - getParentX();
								}
								
								if (draggedOver.gridY != 0) {
									int ymr = (int) (mouseY / scale - draggedOver.ypos - draggedOver.getParentY());
									dyr = ymr / draggedOver.gridY;
									yc = draggedOver.gridY * dyr + draggedOver.getParentY() + draggedOver.ypos;
									yr = yc - getParentY();
								}

								xcm += getParentX();
								ycm += getParentY();

								int hx = draggedOver.getX() + draggedOver.getParentX();
								int hy = draggedOver.getY() + draggedOver.getParentY();
								
								// Accepts only when the top-left corner lies in the target, the
								// whole component fits inside it, and the grab point is inside it
								// too.
								if (xc >= hx && yc >= hy && xc <= hx+draggedOver.width && yc <= hy+draggedOver.height) {
									// Richtig?! Nicht nur mit der Mitte reintauchen?
									if (xc+width <= hx+draggedOver.width && yc+height <= hy+draggedOver.height) {
										if (xcm >= hx && ycm >= hy && xcm <= hx + draggedOver.width && ycm <= hy + draggedOver.height) {
											// The position is set before the listeners run. A
											// false from either drop call leaves the loop, so the
											// target's listener is not asked once the first
											// listener refuses, and the start position is
											// restored.
											xpos = xr;
											ypos = yr;
											if (listener != null) {
												if (!listener.drop(this, draggedOver, dxr, dyr)) {
													break loop;
												}
											}
											if (draggedOver.listener != null) {
												if (!draggedOver.listener.drop(this, draggedOver, dxr, dyr)) {
													break loop;
												}
											}
											if (listener != null) {
												listener.dragStop(this);
											}

											reallyMoveToFront();
											
											return true;
										}
									}
								}
							}
						}

						xpos = dragStartX;
						ypos = dragStartY;

						dragStartX = 0;
						dragStartY = 0;

						if (listener != null) {
							listener.dragStop(this);
						}

						reallyMoveToFront();
						
						return true;
					}
				}
			}

		}
	
		// Pending front moves are applied even when nothing was consumed.
		reallyMoveToFront();
		return consumed;
	}
	
	protected String getEventLabel() {
		return (eventLabel == null) ? label : eventLabel;
	}

	/**
	 * Draws the children in list order, so later ones appear on top; Image draws its texture
	 * before calling this.
	 */
	public void draw(FrameBuffer fb) {
		if (visible) {
			int size = comps.size();
			for (int i = 0; i < size; i++) {
				GUIComponent comp = (GUIComponent) comps.get(i);
				comp.draw(fb);
			}
		}
	}

	/**
	 * Compares the mouse in screen pixels with the scaled bounds, edges included. The parent
	 * offset is scaled and cut to an int first.
	 */
	public boolean isInside(MouseMapper mapper) {
		float scale = GUI.getScale(mapper.getMaxWidth(), mapper.getMaxHeight());
		
		int px = (int)(scale*getParentX());
		int py = (int)(scale*getParentY());
		
		int mx = mapper.getMouseX()-px;
		int my = mapper.getMouseY()-py;
		
		float xpos = mx;
		float ypos = my;

		if (xpos >= this.xpos * scale) {
			if (xpos <= (this.xpos + width) * scale) {
				if (ypos >= this.ypos * scale) {
					if (ypos <= (this.ypos + height) * scale) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public RGBColor getAdditionalColor() {
		return additionalColor;
	}

	public void setAdditionalColor(RGBColor additionalColor) {
		this.additionalColor = additionalColor;
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void setDisposed(boolean disposed) {
		this.disposed = disposed;
	}
	
	public void setReverseEvaluation(boolean reverse) {
		reverseEvaluation = reverse;
	}
	
	public boolean isReverseEvaluation() {
		return reverseEvaluation;
	}
	
	/**
	 * Converts screen pixels to unscaled coordinates relative to this component's top-left corner.
	 * The returned array is shared and overwritten by the next call.
	 */
	protected float[] getCoords(MouseMapper mapper, int mouseX, int mouseY) {
		float scale = GUI.getScale(mapper.getMaxWidth(), mapper.getMaxHeight());
		float xnpos = ((float)mouseX/scale-(xpos+getParentX()));
		float ynpos = ((float)mouseY/scale-(ypos+getParentY()));
		coords[0] = xnpos;
		coords[1] = ynpos;
		return coords;
	}
	
}
