/*
 * Blits a texture region stretched to the component's bounds, then draws its children. An output
 * scale enlarges the drawn rectangle on every side by that fraction of the size. A non-zero
 * animation speed makes this enlargement pulse between zero and the set maximum over time.
 */
package com.threed.jpct.games.gui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Texture;

public class Image extends GUIComponent {
	
	private Texture img = null;
	
	private int xStart = -1;
	
	private int yStart = -1;
	
	private int xSize = -1;
	
	private int ySize = -1;
	
	/**
	 * Current enlargement fraction; maxOutputScale keeps the value given to setOutputScale and is
	 * the upper bound while animating.
	 */
	private float outputScale = 0;
	
	private float maxOutputScale = 0;
	
	/**
	 * Change of outputScale per elapsed millisecond; direction flips between 1 and -1 at the
	 * bounds.
	 */
	private float animationSpeed = 0;
	
	private float direction = 1;
	
	private long lastAnimation = 0;
	
	private boolean additive = false;
	
	public Image(int xpos, int ypos, int width, int height, int tx, int ty, int sx, int sy, Texture pic) {
		this.xpos = xpos; this.ypos = ypos;
		this.width = width; this.height = height;
		
		this.xSize = sx; this.ySize = sy;
		this.xStart = tx; this.yStart = ty;
		
		setImage(pic);
	}

	public Image(int xpos, int ypos, int width, int height, Texture pic) {
		this(xpos, ypos, width, height, 0, 0, pic.getWidth(), pic.getHeight(), pic);
	}
	
	public void setImage(Texture pic) {
		img = pic;
	}
	
	/**
	 * Setting 0 also stops any animation.
	 */
	public void setOutputScale(float scale) {
		this.outputScale = scale;
		this.maxOutputScale = scale;
		
		if (outputScale == 0) {
			animationSpeed = 0;
		}
	}
	
	public float getOutputScale() {
		return maxOutputScale;
	}
	
	public void draw(FrameBuffer fb) {
		if (visible) {
			if(img != null) {		
				float scale = com.threed.jpct.games.gui.GUI.getScale(fb.getWidth(), fb.getHeight());
				
				float outScale = outputScale;
				
				// Example: speed 0.001, 50 ms elapsed and direction 1 raise outputScale by 0.05.
				// It is clamped at maxOutputScale and then turns back down.
				if (animationSpeed != 0 && maxOutputScale != 0) {
					long now = System.nanoTime() / (1000 * 1000); /* milliseconds */
				
					long time = now-lastAnimation;
					outputScale += animationSpeed * time * direction;
					
					if (outputScale > maxOutputScale) {
						outputScale = maxOutputScale;
						direction = -1;
					} else if (outputScale < 0) {
						outputScale = 0;
						direction = 1;
					}
				
					outScale = outputScale;
					lastAnimation = System.nanoTime() / (1000 * 1000);
				}
				
				// Example: width 100 and outScale 0.1 draw from 10 left of the absolute x with a
				// width of 120, all multiplied by the GUI scale.
				float xAddy = width*outScale;
				float yAddy = height*outScale;
				
				// A failed blit is logged, and the children are still drawn.
				try {
					fb.blit(img, xStart, yStart, (int)((getParentX()+xpos-xAddy)*scale), (int)((getParentY()+ypos-yAddy)*scale), xSize, ySize,
							(int)((width+xAddy*2)*scale), (int)((height+yAddy*2)*scale), transparency, additive, additionalColor);
				} catch (Exception e) {
					Logger.log("Failed to blit image!", 1);
				}
			}
			super.draw(fb);
		}
	}
	
	/**
	 * Has no effect unless an output scale was set. A speed of 0 resets the enlargement to zero,
	 * and any call restarts the pulse growing.
	 */
	public void setAnimationSpeed(float s) {
		if (this.maxOutputScale != 0) {
			if (s == 0) {
				this.outputScale = 0;
				lastAnimation = System.nanoTime() / (1000 * 1000);
			}
			this.animationSpeed = s;
			this.direction = 1;
		}		
	}
	
	public float getAnimationSpeed() {
		return this.animationSpeed;
	}
	
	/**
	 * As an alternative for transparency
	 * 
	 * @param additive
	 */
	public void setAdditive(boolean additive) {
		this.additive = additive;
	}
	
	public boolean isAdditive() {
		return this.additive;
	}	
}
