/*
 * Draws an on-screen joystick, a stick base plus a knob shifted by the player's movement, from
 * static placement state. The placement is stored as xDelta/yDelta insets from the bottom edge and
 * from the left edge, or from the right edge when isLefty is set, with xOffset added horizontally.
 * All sizes scale with buffer height over 480. render calls processSettings first, which loads
 * joystick.cfg once and, after relocation mode is left, checks and saves the placement that
 * relocate produced.
 */
package com.threed.jpct.games.rpg.ui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.FileUtils;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.TextureUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Joystick {

	private static final float BASE_SIZE = 170;

	private static final RGBColor ADD_COLOR = RGBColor.RED;
	
	private static Texture stick = null;
	private static Texture knob = null;

	private static Point center = null;

	private static boolean isLefty = false;

	private static int yDelta = 20;

	private static int xDelta = 20;

	private static int xOffset = 20;

	private static boolean relocationMode = false;
	
	private static boolean loaded = false;
	
	private static boolean saveSettings=false;

	static {
		ContentManager manager = ManagerProvider.getManager(ContentManager.class);
		TextureConfig cfg = new TextureConfig(true, true, true, false);
		stick = manager.readTexture("ui/stick.png", cfg);
		knob = manager.readTexture("ui/knob.png", cfg);
		
		TextureUtils.add("stick", stick);
		TextureUtils.add("knob", knob);
	}

	/**
	 * The result is cached until setLefty, setXOffset, relocate, a settings load or a rejected
	 * placement clears it, so a change in buffer size alone does not move it. At height 480 with
	 * the defaults, a right-handed layout gives (125, 375), the middle of the 170-pixel stick
	 * drawn at (40, 290).
	 */
	public static Point getCenter(FrameBuffer buffer) {
		if (buffer == null) {
			return new Point();
		}
		if (center == null) {
			float mul = getSizeMul(buffer);
			int y = buffer.getHeight() - (int) (85 * mul) - yDelta;
			int x;
			if (!isLefty) {
				x = xDelta + xOffset + (int) (85 * mul);
			} else {
				x = buffer.getWidth() - xDelta - xOffset - (int) (85 * mul);
			}
			center = new Point(x, y);
		}
		return center;
	}

	public static int getDelta(FrameBuffer buffer) {
		if (buffer == null) {
			return 0;
		}
		float mul = getSizeMul(buffer);
		return (int) (170f / 3f * mul);
	}

	/**
	 * These edges use xDelta but not xOffset and add a margin of 10; with the defaults at height
	 * 480, a right-handed layout gives left 10, right 200, upper 280 and lower 470.
	 */
	public static int getRightEdge(FrameBuffer buffer) {
		if (buffer == null) {
			return 0;
		}
		int r = 0;
		float mul = getSizeMul(buffer);
		if (isLefty) {
			r = buffer.getWidth() - (xDelta - 10);
		} else {
			r = (xDelta + 10) + (int) (170f * mul);
		}
		return r;
	}

	public static int getLeftEdge(FrameBuffer buffer) {
		if (buffer == null) {
			return 0;
		}
		int l = 0;
		float mul = getSizeMul(buffer);
		if (isLefty) {
			l = buffer.getWidth() - (xDelta + 10) - (int) (170f * mul);
		} else {
			l = xDelta - 10;
		}
		return l;
	}

	public static int getUpperEdge(FrameBuffer buffer) {
		if (buffer == null) {
			return 0;
		}
		float mul = getSizeMul(buffer);
		return buffer.getHeight() - (int) (170 * mul) - (yDelta + 10);
	}

	public static int getLowerEdge(FrameBuffer buffer) {
		if (buffer == null) {
			return 0;
		}
		return buffer.getHeight() - (yDelta - 10);
	}

	public static void render(FrameBuffer buffer, Player player) {
		if (buffer == null) {
			return;
		}
		
		// This must run before positions are read, since the first call replaces the default
		// deltas with the saved ones.
		processSettings(buffer);
		
		int ymovement = player.getYMovement();
		int xmovement = player.getXMovement();
		
		float mul = getSizeMul(buffer);
		int x, y;
		y = getY(buffer);
		x = getX(buffer);
		
		RGBColor col=null;
		
		if(relocationMode){
			col=ADD_COLOR;
		}

		buffer.blit(stick, 0, 0, x, y, stick.getWidth(), stick.getHeight(), (int) (170 * mul), (int) (170 * mul), 25,
				false, col);
		// A quarter of the stick size (42 at height 480) centers the half-size knob; each unit of
		// movement shifts the knob by one delta in the opposite direction, so xmovement 1 moves it
		// 42 pixels left.
		int delta = (int) ((170f / 4f) * mul);
		buffer.blit(knob, 0, 0, x + delta - xmovement * delta, y + delta - ymovement * delta, knob.getWidth(), knob
				.getHeight(), (int) (85 * mul), (int) (85 * mul), 25, false, col);
	}

	private static void processSettings(FrameBuffer buffer) {
		if(!loaded){
			loaded=true;
		    loadSettings();
		}
		// The save waits until here because the placement check needs a FrameBuffer. A box that
		// the GUI repels, or that leaves the buffer (for example getX of -5), goes back to the
		// 20/20 defaults, and the result is saved either way.
		if(saveSettings){
			saveSettings=false;
			int bufferX, bufferY;
			bufferX = getX(buffer);
			bufferY = getY(buffer);
			int bufferXsecond = bufferX + (int) (170f * getSizeMul(buffer));
			int bufferYsecond = bufferY + (int) (170f * getSizeMul(buffer));
			if (GUI.isRepelled(buffer, bufferX, bufferY, bufferXsecond, bufferYsecond)
					|| bufferX < 0
					|| bufferY < 0 || bufferXsecond > buffer.getWidth() || bufferYsecond > buffer.getHeight()) {
				Logger.log("Unable to place joystick there, resetting position!");
				Joystick.reset();
				Joystick.center=null;
				
			}
			saveSettings();
		}
	}

	/**
	 * After a switch the deltas are measured from the other side, so they are reset to the
	 * defaults; ignoreSave skips writing the file.
	 */
	public static void setLefty(boolean lefty, boolean ignoreSave) {
		isLefty = lefty;
		center = null;
		reset();
		if(!ignoreSave){
		    saveSettings();
		}
	}

	public static void reset() {
		xDelta = 20;
		yDelta = 20;
	}

	/**
	 * The pointer position minus its grab offset is treated as the stick center, and the deltas
	 * become the box's distances from the edges, without xOffset. At height 480 with zero offsets,
	 * a pointer at (125, 375) gives xDelta 40 and yDelta 20; in the lefty case the x offset is
	 * added instead.
	 */
	public static void relocate(FrameBuffer buffer, float bufferX, float bufferY, float x_mouse_offset, float y_mouse_offset) {
		float mul = getSizeMul(buffer);
		
		center=null;
		Point center = getCenter(buffer);
		
		int yDelta_ = (int) ((buffer.getHeight() - (bufferY + (BASE_SIZE * mul / 2f))) - y_mouse_offset);
		int xDelta_ = (int) ((bufferX - (BASE_SIZE * mul / 2f)) - x_mouse_offset);

		if (isLefty) {
			xDelta_ = (int) ((buffer.getWidth() - ((BASE_SIZE * mul / 2f) + bufferX)) + x_mouse_offset);
		}

		Logger.log("Relocate to " + bufferX + "/" + bufferY + "/" + xDelta_ + "/" + yDelta_ + "/" + center);
		xDelta = xDelta_;
		yDelta = yDelta_;
		Joystick.center = null;
	}

	public static boolean isRelocationMode() {
		return relocationMode;
	}

	/**
	 * Feedback plays only on an actual change; switching from on to off sets a save flag that the
	 * next render acts on.
	 */
	public static void setRelocationMode(boolean relocationMode) {
		if (relocationMode != Joystick.relocationMode) {
			Feedbacker.giveFeedback(null);
		}
		if (!relocationMode) {
			if (Joystick.relocationMode) {
				saveSettings=true;
			}
		}
		Joystick.relocationMode = relocationMode;
	}

	public static void setXOffset(int xOffset) {
		Joystick.xOffset = xOffset;
		center = null;
	}
	
	public static boolean isLefty() {
		return isLefty;
	}

	private static int getX(FrameBuffer buffer) {
		float mul = getSizeMul(buffer);
		int x;
		x = xDelta + xOffset;
		if (isLefty) {
			x = buffer.getWidth() - x - (int) (170f * mul);
		}
		return x;
	}

	private static int getY(FrameBuffer buffer) {
		int y;
		float mul = getSizeMul(buffer);
		y = buffer.getHeight() - (int) (170f * mul) - yDelta;
		return y;
	}

	private static float getSizeMul(FrameBuffer buffer) {
		float mul = buffer.getHeight() / 480f;
		return mul;
	}
	
	/**
	 * Reads xDelta and then yDelta, the order in which saveSettings writes them. With no file the
	 * defaults stay; on a read error they are reset and written back.
	 */
	private static void loadSettings(){
		Logger.log("Loading joystick settings!");
		ContentManager manager = ManagerProvider.getManager(ContentManager.class);
		InputStream in = manager.getInputStream("joystick.cfg");
		if(in!=null){
			try{
				center=null;
				xDelta=FileUtils.readInt(in);
				yDelta=FileUtils.readInt(in);
			} catch (Exception e){
				e.printStackTrace();
				Logger.log("Unable to read joystick settings!", Logger.WARNING);
				reset();
				saveSettings();
			} finally {
				if(in!=null){
					try {
						in.close();
					} catch (IOException ioe) {
						
					}
				}
			}
		} 
	}
	
	private static void saveSettings(){
		Logger.log("Saving joystick settings!");
		ContentManager manager = ManagerProvider.getManager(ContentManager.class);
		OutputStream out = manager.getOutputStream("joystick.cfg");
		if(out!=null){
			try{
				FileUtils.writeInt(out, xDelta); 
				FileUtils.writeInt(out, yDelta);
			} catch (Exception e){
				e.printStackTrace();
				Logger.log("Unable to write joystick settings!", Logger.WARNING);
			} finally {
				if(out!=null){
					try {
						out.close();
					} catch (IOException ioe) {
						
					}
				}
			}
		}
	}

}
