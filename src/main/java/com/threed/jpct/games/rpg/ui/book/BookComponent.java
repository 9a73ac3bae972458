/*
 * Shows a book as a 3D model through a BookView, fits it to the screen and turns horizontal mouse
 * drags into a page-turn speed. While the GUI width is still -1, draw shrinks the book and its
 * bookmark until the projected box fits the buffer height, and evaluateInput then converts that
 * box into the component's GUI position and size. Each frame, draw hands the current drag value to
 * BookView.process. The bookmark child raises a close request, which isCloseRequested reports only
 * once.
 */
package com.threed.jpct.games.rpg.ui.book;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.gui.glfont.Rectangle;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.book.Book;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.Ticker;

public class BookComponent extends GUIComponent {

	/**
	 * Signed turn speed from the current drag, passed to BookView.process; positive means forward,
	 * and it is zero whenever no drag is active.
	 */
	private float touchTurn = 0.0f;

	/**
	 * Mouse x at the last press or drag step, or -1 when no drag is in progress.
	 */
	private int lastX = -1;

	private BookView bookView = null;

	private boolean closeRequested = false;

	/**
	 * Last projected screen box of the book, in frame-buffer pixels; draw sets it and
	 * evaluateInput reads it.
	 */
	private Rectangle rec = null;
	
	private MarkComponent mark = null;

	private static GLFont textFont = null;

	private static GLFont pageFont = null;

	static {
		// Both fonts are created with GUI scaling off and an additional scale of 1.3; the previous
		// settings are restored afterwards.
		GUI.setScaling(false);
		float oldScale = GUI.getAdditionalScale();
		GUI.setAdditionalScale(1.3f);
		textFont = ManagerProvider.getManager(FontProvider.class).getFont(14, false);
		pageFont = ManagerProvider.getManager(FontProvider.class).getFont(10, false);
		GUI.setAdditionalScale(oldScale);
		GUI.setScaling(true);
	}

	public BookComponent(SoundManager manager, FrameBuffer buffer) {
		bookView = new BookView(manager, buffer);
		mark = new MarkComponent(this, bookView.getWorld(), bookView.getRotation());
		add(mark);
		moveToFront();
	}

	public void setBook(Book book) {
		bookView.setBook(book);
	}

	public boolean hasBook() {
		return bookView.getBook() != null;
	}

	public void clearBook() {
		bookView.reset();
		bookView.setBook(null);
	}

	public void reset() {
		bookView.reset();
	}
	
	public void setVisible(boolean visible) {		
		mark.setVisible(visible);
		super.setVisible(visible);
	}

	public void draw(FrameBuffer fb) {
		super.draw(fb);
		if (this.isVisible() && bookView.getBook() != null) {
			if (width == -1) {
				// Shrink the book until it fits vertically into the frame buffer
				boolean done = false;
				// Each step shrinks book and mark by 5% until the box's bottom edge fits, e.g. a
				// bottom of 800 on a 720-high buffer takes several steps.
				do {
					rec = bookView.getBoundingBox(fb);
					done = rec.height + rec.y <= fb.getHeight();
					if (!done) {
						bookView.decScale();
						mark.decScale();
					}
				} while (!done);
			}
			bookView.process(fb, mark, textFont, pageFont, touchTurn, Ticker.getLastTicks());
		}
	}

	public boolean evaluateInput(MouseMapper mp) {
		if (width == -1) {
			if (rec != null) {
				// Dividing by the GUI scale converts buffer pixels to GUI units, e.g. rec.x 200 at
				// scale 2 gives xpos 100.
				float s = GUI.getScale(mp.getMaxWidth(), mp.getMaxHeight());
				xpos = (int) (rec.x / s);
				ypos = (int) (rec.y / s);
				width = (int) (rec.width / s);
				height = (int) (rec.height / s);
				Logger.log("2D bounding box for book view is: " + rec);
			}
		}
		boolean done = super.evaluateInput(mp);
		if (!done) {
			// Reset on every input pass, so the book only turns while a drag is actually moving.
			touchTurn = 0f;
			if (this.isVisible() && this.isInside(mp)) {

				if (mp.buttonDown() && lastX == -1) {
					lastX = mp.getMouseX();					
				}
				if (mp.isDragging()) {					

					int x = mp.getMouseX();
					if (lastX != -1) {						
						// The speed grows with the square of the movement and is capped: 3 px
						// gives 9/50 = 0.18, and 5 px gives 0.5, capped to 0.4. Moving left gives
						// a positive (forward) value.
						float dist = (lastX - x);
						touchTurn = Math.min(0.4f, dist * dist / 50f);
						if (dist < 0) {
							touchTurn *= -1f;
						}						
					}
					lastX = x;
					return true;
				} else {
					// Without a drag the start point is cleared so the next press begins a fresh
					// drag; the input is still consumed.
					lastX = -1;
					return true;
				}
			}
		}
		return done;
	}

	public void setCloseRequested(boolean closeRequested) {
		this.closeRequested = closeRequested;
	}
	
	public boolean isCloseRequested() {
		// One-shot read: the flag is cleared, so a second call returns false until the mark sets
		// it again.
		boolean done = closeRequested;
		closeRequested = false;
		return done;		
	}
	
	public void reFormat(Book book) {
		Logger.log("Reformatting book!");
		book.format(textFont);
	}

}
