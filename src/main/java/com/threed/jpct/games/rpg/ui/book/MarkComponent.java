/*
 * Shows a clickable bookmark as a textured plane inside BookView's world; pressing a button on it
 * asks the owning BookComponent to close. While the GUI width is -1, draw stores the mark's
 * projected screen box and evaluateInput converts it into a position relative to the master.
 * decScale shrinks and shifts the mark in step with the book, and setEnabled lets BookView hide it
 * for the page pass.
 */
package com.threed.jpct.games.rpg.ui.book;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.gui.glfont.Rectangle;
import com.threed.jpct.games.rpg.util.Object3DUtils;

public class MarkComponent extends GUIComponent {
	
	private Object3D mark = null;

	private Rectangle rec = null;

	private World world = null;
	
	private BookComponent master = null;

	public MarkComponent(BookComponent master, World world, float rotation) {
		Texture tex = BookTextures.MARK;

		TextureManager.getInstance().addTexture("bookmark", tex);

		mark = Primitives.getPlane(1, 18f);
		mark.setTexture("bookmark");
		mark.setTransparency(300);
		world.addObject(mark);
		mark.build();
		// The plane is placed beside the book, turned flat by -90° around X and then tilted by the
		// book's rotation.
		mark.translate(110f, -50f, 130f);
		mark.rotateX(-(float) Math.PI / 2f);
		mark.rotateX(rotation);
		this.world = world;
		this.master = master;
	}

	public void decScale() {
		mark.setScale(mark.getScale() * 0.95f);
		// Move the mark along with the shrinking book
		SimpleVector xAxis = mark.getXAxis();
		// The shift is relative to the center's distance from the origin: 4.5% along -X and 2.5%
		// along +Y, e.g. 4.5 and 2.5 units at distance 100.
		xAxis.scalarMul(-0.045f * mark.getTransformedCenter().length());
		mark.translate(xAxis);
		SimpleVector yAxis = mark.getYAxis();
		yAxis.scalarMul(0.025f * mark.getTransformedCenter().length());
		mark.translate(yAxis);
	}

	public void setEnabled(boolean enabled) {
		mark.setVisibility(enabled);
	}
	
	/**
	 * Only records the screen box; the mark itself is drawn by BookView's world.
	 */
	public void draw(FrameBuffer fb) {		
		if (width == -1) {
			rec = getBoundingBox(fb);
		}
	}
	
	public boolean evaluateInput(MouseMapper mp) {
		if (width == -1) {
			if (rec != null) {
				float s = GUI.getScale(mp.getMaxWidth(), mp.getMaxHeight());
				// Stored relative to the master's position after converting from buffer pixels to
				// GUI units.
				xpos = (int) (rec.x / s) - master.getX();
				ypos = (int) (rec.y / s) - master.getY();
				width = (int) (rec.width / s);
				height = (int) (rec.height / s);
				Logger.log("2D bounding box for mark view is: " + rec);
			}
		}
		// Any button press inside the mark requests closing and consumes the input; otherwise
		// false leaves the input to other handlers.
		if (this.isVisible() && this.isInside(mp) && mp.buttonDown()) {
			master.setCloseRequested(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both corners come from the mark's own bounds, at minimum z.
	 */
	private Rectangle getBoundingBox(FrameBuffer buffer) {
		Rectangle rec = new Rectangle();
		float[] r = Object3DUtils.getWorldSpaceBounds(mark);
		
		SimpleVector a = new SimpleVector();
		SimpleVector b = new SimpleVector();
		a.set(r[0], r[2], r[4]);  // x_min, y_min, z_min
		b.set(r[1], r[3], r[4]); // x_max, y_max, z_min
		
		a = Interact2D.project3D2D(world.getCamera(), buffer, a);
		b = Interact2D.project3D2D(world.getCamera(), buffer, b);
		rec.x = (int)a.x;
		rec.y = (int)a.y;
		rec.width = (int)(b.x - a.x);
		rec.height = (int)(b.y - a.y);
		return rec;
		
	}
	
}
