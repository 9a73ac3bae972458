/*
 * Draws a text label either as one line or, when a width is set, wrapped into lines that fit that
 * width. Positions are in GUI units and are scaled by GUI.getScale at draw time. Wrapped pieces
 * are cached by start and end index in textCache, which label and visibility changes clear. draw
 * and the label setters are synchronized, so the text can't change in the middle of a draw.
 */
package com.threed.jpct.games.gui;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.gui.glfont.Rectangle;
import com.threed.jpct.games.rpg.util.ColorAndText;

import java.util.HashMap;
import java.util.Map;

/**
 * GUIComponent that can draw a text onto the screen. The text can be wrapped, if needed.
 */
public class Label extends GUIComponent {
	private GLFont font = null;

	private RGBColor col = null;

	/**
	 * Nonzero draws a black copy first, offset by this value in x and by its absolute value in y,
	 * so the shadow always falls below the text.
	 */
	private float dropShadow = 0f;

	/**
	 * Sentinel start value: passing exactly this value to setLabel(int) as the first call leaves
	 * the label unchanged.
	 */
	private int lastValue = -999999999;

	private boolean alignRight = false;

	private boolean alignCenter = false;

	/**
	 * Keyed by label.length() * start + end; because end runs from 1 to the length, every
	 * start/end pair gets its own key.
	 */
	private Map<Integer, String> textCache = null;

	/**
	 * A width of -1 turns off wrapping and draws the text as one line.
	 */
	public Label(int x, int y, int w) {
		xpos = x;
		ypos = y;
		width = w;
	}

	public Label(int x, int y) {
		this(x, y, -1);
	}

	public void setColor(RGBColor col) {
		this.col = col;
	}

	public void setFont(GLFont font) {
		this.font = font;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (textCache != null) {
			textCache.clear();
		}
	}

	public synchronized void setLabel(String text) {
		super.setLabel(text);
		if (textCache != null) {
			textCache.clear();
		}
	}

	/**
	 * Skipping an unchanged value avoids creating a string and clearing the cache when this is
	 * called every frame.
	 */
	public synchronized void setLabel(int value) {
		if (value != lastValue) {
			super.setLabel(Integer.toString(value));
			lastValue = value;
			if (textCache != null) {
				textCache.clear();
			}
		}
	}

	public synchronized void draw(FrameBuffer buffer) {
		if (visible) {
			if (label != null) {
				float scale = GUI.getScale(buffer.getWidth(), buffer.getHeight());
				int x = xpos;

				// Bounds are in screen pixels, so dividing by scale turns them back into GUI units
				// before the right edge is aligned to xpos + width; for example xpos 10, width 100
				// and a 60 px text at scale 2 give x = 80.
				if (alignRight) {
					Rectangle bounds = font == null ? TextBlitter.getBounds(label) : TextBlitter.getBounds(font, label);
					x = (int) (xpos + width - bounds.width / scale);
				}

				// Right-aligned text is never wrapped, even when a width is set.
				if (width == -1 || alignRight) {
					if (font == null) {
						if (dropShadow != 0f) {
							TextBlitter.blitText(buffer, label, (int) ((getParentX() + x + dropShadow) * scale), (int) ((getParentY() + ypos + Math.abs(dropShadow)) * scale), RGBColor.BLACK);
						}
						TextBlitter.blitText(buffer, label, (int) ((getParentX() + x) * scale), (int) ((getParentY() + ypos) * scale), col);
					} else {
						if (dropShadow != 0f) {
							TextBlitter.blitText(font, buffer, label, (int) ((getParentX() + x + dropShadow) * scale), (int) ((getParentY() + ypos + Math.abs(dropShadow)) * scale), RGBColor.BLACK);
						}
						TextBlitter.blitText(font, buffer, label, (int) ((getParentX() + x) * scale), (int) ((getParentY() + ypos) * scale), col);

					}
				} else {
					int last = 0;
					int lastL = 0;
					int length = label.length();
					int y = 0;
					RGBColor backupCol = col;

					String drawMe = "";
					if (textCache == null) {
						textCache = new HashMap<Integer, String>();
					}

					// A line may break only after a newline, space, '.', '!', '?', '-' or the last
					// character; at each such point the candidate grows from last to here, and the
					// longest candidate that fits is kept in drawMe and lastL.
					for (int i = 0; i < length; i++) {
						char ch = label.charAt(i);

						if (ch == '\n' || ch == ' ' || ch == '.' || ch == '!' || ch == '?' || ch == '-' || (i == length - 1)) {
							int toDraw = i + 1;
							Integer key = label.length() * last + toDraw;
							String candidate = textCache.get(key);
							if (candidate == null) {
								String sub = null;
								// A space break leaves out the space itself, while the other break
								// characters stay at the end of the piece.
								if (ch != ' ') {
									sub = label.substring(last, toDraw);
								} else {
									sub = label.substring(last, i);

								}

								textCache.put(key, sub);
								candidate = sub;
							}

							ColorAndText cat = ColorAndText.extract(candidate);

							candidate = cat.text;
							if (cat.color != null) {
								col = cat.color;
							}

							// The width is measured without surrounding spaces, but the untrimmed text is drawn
							String measured = candidate;
							if (candidate.startsWith(" ") || candidate.endsWith(" ")) {
								measured = candidate.trim();
							}

							Rectangle bounds = null;

							if (font == null) {
								bounds = TextBlitter.getBounds(measured);
							} else {
								bounds = TextBlitter.getBounds(font, measured);
							}

							// Compares the width in pixels against the scaled width; an
							// overflowing candidate leaves drawMe and lastL at the last piece that
							// fit.
							if (bounds.width <= width * scale) {
								drawMe = candidate;
								lastL = toDraw;
							}

							if (alignCenter) {
								x = (int) ((width / 2f) - (((bounds.width / scale)) / 2f)) + xpos;
							} else {
								x = xpos;
							}

							if (toDraw == length || lastL != toDraw || ch == '\n') {
								if (font == null) {
									float f = y * (TextBlitter.getHeight() / 1.3f) * GUI.getAdditionalScale();
									if (dropShadow != 0f) {
										TextBlitter.blitText(buffer,
												drawMe,
												(int) ((getParentX() + x + dropShadow) * scale),
												(int) ((getParentY() + ypos + Math.abs(dropShadow)) * scale + f),
												RGBColor.BLACK);
									}

									TextBlitter.blitText(buffer, drawMe, (int) ((getParentX() + x) * scale), (int) ((getParentY() + ypos) * scale + f), col);
								} else {
									float f = y * (font.getFontHeight() / 1.3f) * GUI.getAdditionalScale();
									if (dropShadow != 0f) {
										TextBlitter.blitText(this.font,
												buffer,
												drawMe,
												(int) ((getParentX() + x + dropShadow) * scale),
												(int) ((getParentY() + ypos + Math.abs(dropShadow)) * scale + f),
												RGBColor.BLACK);
									}
									TextBlitter.blitText(this.font, buffer, drawMe, (int) ((getParentX() + x) * scale), (int) ((getParentY() + ypos) * scale + f), col);
								}
								y++;

								// The loop has no later break point to draw the overflowed tail,
								// so it goes on its own line here.
								if (toDraw == length && lastL != toDraw) {
									key = label.length() * lastL + toDraw;
									candidate = textCache.get(key);
									if (candidate == null) {
										candidate = label.substring(lastL, toDraw);

										textCache.put(key, candidate);
									}

									cat = ColorAndText.extract(candidate);

									candidate = cat.text;
									if (cat.color != null) {
										col = cat.color;
									}

									if (font == null) {
										float f = y * (TextBlitter.getHeight() / 1.3f) * GUI.getAdditionalScale();
										if (dropShadow != 0f) {
											TextBlitter.blitText(buffer,
													candidate,
													(int) ((getParentX() + x + dropShadow) * scale),
													(int) ((getParentY() + ypos + Math.abs(dropShadow)) * scale + f),
													RGBColor.BLACK);
										}

										TextBlitter.blitText(buffer, candidate, (int) ((getParentX() + x) * scale), (int) ((getParentY() + ypos) * scale + f), col);
									} else {
										float f = y * (font.getFontHeight() / 1.3f) * GUI.getAdditionalScale();
										if (dropShadow != 0f) {
											TextBlitter.blitText(this.font,
													buffer,
													candidate,
													(int) ((getParentX() + x + dropShadow) * scale),
													(int) ((getParentY() + ypos + Math.abs(dropShadow)) * scale + f),
													RGBColor.BLACK);
										}

										TextBlitter.blitText(this.font, buffer, candidate, (int) ((getParentX() + x) * scale), (int) ((getParentY() + ypos) * scale + f), col);
									}
								}
								// The next candidate starts where the last drawn line ended.
								last = lastL;
								lastL = last;
							}
						}

					}

					// Restores the base color so that a color picked up from a piece doesn't carry
					// over into the next frame.
					col = backupCol;
				}
			}
			super.draw(buffer);
		}
	}

	/**
	 * Sets a factor for the calculation of the drop shadow.
	 */
	public void setDropShadow(float dropShadow) {
		this.dropShadow = dropShadow;
	}

	public float getDropShadow() {
		return dropShadow;
	}

	public void setAlignRight(boolean alignRight) {
		this.alignRight = alignRight;
	}

	public boolean isAlignRight() {
		return alignRight;
	}

	public boolean isAlignCenter() {
		return alignCenter;
	}

	public void setAlignCenter(boolean alignCenter) {
		this.alignCenter = alignCenter;
	}

}
