package com.threed.jpct.games.gui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.gui.glfont.Rectangle;

/**
 * A simple button class
 */
public class Button extends GUIComponent {
	
	private boolean clicked = false;
		
	private boolean hideLabel = false;
	
	private Texture backDrop = null;
	
	private GLFont font = null;
	
	private RGBColor color = null;
	
	private int heightOffset = 0;
	
	private long lastClick = 0;
	
	/**
	 * Constructor for a button
	 * 
	 * @param x x-position of the button
	 * @param y y-position of the button
	 * @param width width of the button
	 * @param height height of the button
	 */
	public Button(int x, int y, int width, int height) {
		this.xpos = x;
		this.ypos = y;
		this.width = width;
		this.height = height;
	}	
	
	/**
	 * Set the RGB color to be used for the label
	 * 
	 * @param color
	 */
	public void setColor(RGBColor color) {
		this.color = color;
	}	
	
	/**
	 * Sets a font that should be used to render the given
	 * label.
	 * 
	 * @param font
	 */
	public void setFont(GLFont font) {
		this.font = font;
	}
	
	/**
	 * Hides the label to show only the background/image. If
	 * no image has been set, the button may look a bit ugly
	 * then.
	 * 
	 * @param hide
	 */
	public void setHideLabel(boolean hide) {
		this.hideLabel = hide;
	}	
	
	/**
	 * Set an alternate image, that should be used to render
	 * the button.
	 * 
	 * @param texture
	 */
	public void setImage(Texture texture) {
		this.backDrop = texture;
	}
		
	/**
	 * This method checks, if the mouse button is currently down 
	 * within this button and it call the attached listener if any.
	 */
	public boolean evaluateInput(MouseMapper mapper) {
		
		if (isVisible()) {
			float scale = GUI.getScale(mapper.getMaxWidth(), mapper.getMaxHeight());
					
			int xparent = (int) (getParentX() * scale);
			int yparent = (int) (getParentY() * scale);							
					
			int xvi = mapper.getMouseX() - xparent;
			int yvi = mapper.getMouseY() - yparent;
	
			boolean ret = false;
			
			if (mapper.buttonDown()) {			
				// Bounds are in unscaled GUI units, so they are scaled to match the mouse position
				// made relative to the parent; both edges count as inside.
				if (xvi >= xpos * scale && xvi <= (xpos + width) * scale) {
					if ((yvi >= ypos * scale && yvi <= (ypos + height) * scale)) {															
						// While held inside the button, the listener fires on the first press and
						// then at most again once 800 ms have passed since the last frame it was
						// seen held, so a held button repeats only if frames are at least 800 ms
						// apart.
						if (!clicked || System.currentTimeMillis()-800 >= lastClick) {
							if (listener != null) {								
								float[] coor = getCoords(mapper, xvi, yvi);								
								listener.mouseClicked(this,(int) coor[0], (int) coor[1], getEventLabel());								
							}
						}		
						clicked = true;				
						lastClick = System.currentTimeMillis();
						ret = true;	
					}
				}
			}
			else {
				// Any frame with the button up clears the press, so the next press fires
				// immediately regardless of lastClick.
				clicked = false;
			}
			// Called on both visible and hidden paths, after the press handling.
			reallyMoveToFront();
			return (ret);
		} else {
			reallyMoveToFront();
			return (false);
		}
	}
		
	/**
	 * Renders this button to the given FrameBuffer.
	 */
	public void draw(FrameBuffer buffer) {
		if (visible) {
			float scale = GUI.getScale(buffer.getWidth(), buffer.getHeight());	
			// A null label is replaced with the empty string so the bounds and blit calls get a
			// string.
			if (label == null) {
				label = "";
			}
	
			if (backDrop != null) {
				// The whole texture is stretched to the scaled button size.
				buffer.blit(backDrop, 0f, 0f,(int) ((getParentX() + xpos) * scale), (int) ((getParentY() + ypos) * scale), backDrop
						.getWidth(), backDrop.getHeight(), (int) (width * scale), (int) (height * scale), transparency, false,
						additionalColor);
			}
	
			if (!hideLabel) {

				if (font == null) {
					Rectangle boom = TextBlitter.getBounds(label);
					// Centers the text in the scaled button: e.g. width 100, scale 2, text 60
					// wide, xpos 10 gives 100 - 30 + 20 = 90 before the parent offset.
					float texta = width * scale / 2 - boom.width / 2 + xpos * scale;
					float texty = height * scale / 2 - boom.height / 2 + (ypos + heightOffset) * scale;					
					TextBlitter.blitText(buffer,label,(int) (getParentX() * scale + texta),
							(int) (getParentY() * scale + texty), color);
				} else {
					Rectangle boom = TextBlitter.getBounds(font, label);
					float texta = width * scale / 2 - boom.width / 2 + xpos * scale;
					float texty = height * scale / 2 - boom.height / 2 + (ypos + heightOffset) * scale;
					TextBlitter.blitText(font, buffer,label,(int) (getParentX() * scale + texta),
							(int) (getParentY() * scale + texty), color);										
				}				
			}
			// Drawn after the backdrop and label, so whatever super.draw renders goes on top.
			super.draw(buffer);
		}
	}
	
	/**
	 * Sets a height offset that is applied to the text rendered
	 * by this button.
	 * 
	 * @param offset
	 */
	public void setHeightOffset(int offset) {
		this.heightOffset = offset;		
	}
	
	/**
	 * Get the height offset that is used to modify the position
	 * of the text rendered by this button.
	 * 
	 * @return
	 */
	public int getHeightOffset() {
		return (this.heightOffset);
	}
	
	/**
	 * Reset the press state of this button.
	 */
	public void reset() {
		clicked = false;
	}
	
}
