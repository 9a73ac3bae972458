/*
 * Shows a conversation in a fixed, centered window. Text passed to addOutput collects in one
 * buffer, and process, called every frame, wraps it into the output label and scrolls the label
 * upward once it overflows past maxHeight - sub. Each time the label rises past top, the first
 * wrapped line is deleted from the buffer and the label restarts at lowerTop. After more than
 * MAX_LINES lines without a color change, the window locks, shows a click-to-continue prompt and
 * stops scrolling until setLocked or addOutput clears the lock. All four buttons report to the one
 * listener given to setListener.
 */
package com.threed.jpct.games.rpg.ui.dialog;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUI;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.TextBlitter;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.dialog.Dialog;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;
import com.threed.jpct.games.rpg.util.ColorAndText;

public class DialogWindow {

	private static GLFont smallFont = ManagerProvider.getManager(FontProvider.class).getFont(12,
			false);
	private static GLFont verySmallFont = ManagerProvider.getManager(FontProvider.class).getFont(
			10, false);

	private Dialog dialog;

	private Label input;
	private Label output;
	private Button inputButton;
	private Button closeButton;
	private Button prevAnswer;
	private Button nextAnswer;

	private Window window;

	/**
	 * True when the latest addOutput started from an empty buffer; this lets the first page lock
	 * without waiting for toScroll to run down.
	 */
	private boolean initial = false;

	private StringBuilder outputText = new StringBuilder();
	private StringBuilder labelText = new StringBuilder();

	private float lowerTop = 0;
	private float outputY = 0;
	private int labelWidth;
	/**
	 * Buffer index where the first wrapped line ends; process deletes up to this index when a line
	 * scrolls out.
	 */
	private int firstEnd = 0;
	private int top;
	private int maxHeight;
	/**
	 * Height of one line in window units (lowerTop - top); half of it also caps the scroll step
	 * per frame.
	 */
	private int sub;
	/**
	 * Lines still to scroll before the next lock may happen.
	 */
	private int toScroll = 0;
	private Image topHide;
	private Image bottomHide;
	private boolean hasToScroll = false;
	private boolean locked = false;

	private static final int MAX_LINES = 6;

	public DialogWindow(FrameBuffer buffer, int width, int height) {
		this(buffer, width, height, 7, 225);
	}

	public DialogWindow(FrameBuffer buffer, int width, int height, int top, int maxHeight) {

		this.top = top;
		this.maxHeight = maxHeight;

		float scale = GUI.getScale(buffer.getWidth(), buffer.getHeight());

		window = new Window(DialogTextures.DIALOG_BACK, 0, 0, width, height);
		window.setFixed(true);
		window.center();
		window.setVisible(true);
		labelWidth = width - 90;
		output = new Label(20, (int) outputY, labelWidth);
		output.setColor(RGBColor.WHITE);
		output.setFont(smallFont);
		window.add(output);

		input = new Label(20, this.maxHeight + top + 6, width - 40);
		input.setColor(RGBColor.WHITE);
		input.setFont(smallFont);
		input.setLabel("Text");
		float ratio = DialogTextures.DIALOG_BACK.getWidth();

		// lowerTop sits one line below top: with a font height of 13 and both scales at 1, top 7
		// gives lowerTop 17 and sub 10.
		lowerTop = top + smallFont.getFontHeight() / 1.3f * GUI.getAdditionalScale() / scale;
		outputY = lowerTop + 2;
		output.setY((int) outputY);
		// Both images copy the background's strips above lowerTop and from maxHeight - sub down,
		// sampled at the same relative height. They are added after the output label.
		topHide = new Image(0, 0, width, (int) (lowerTop - scale), 0, 0, (int) ratio,
				(int) ((lowerTop - scale) * ratio / height), DialogTextures.DIALOG_BACK);
		window.add(topHide);
		sub = (int) (lowerTop - top);
		bottomHide = new Image(0, this.maxHeight - sub, width, (int) (6f + sub * 1.5f), 0,
				(int) ((this.maxHeight - sub) * ratio / height), (int) ratio,
				(int) (ratio * (6f + sub * 1.5f) / height), DialogTextures.DIALOG_BACK);
		window.add(bottomHide);

		window.add(input);

		inputButton = new Button(15, this.maxHeight + 6, width - 32, height - 10 - this.maxHeight - 68);
		inputButton.setLabel("Text");
		inputButton.setHideLabel(true);
		window.add(inputButton);

		prevAnswer = new Button(16, height - 69, 53, 53);
		prevAnswer.setLabel("Prev");
		prevAnswer.setHideLabel(true);
		prevAnswer.setImage(DialogTextures.LEFT_ARROW);
		prevAnswer.setTransparency(200);

		nextAnswer = new Button(width - 69, height - 69, 53, 53);
		nextAnswer.setLabel("Next");
		nextAnswer.setHideLabel(true);
		nextAnswer.setImage(DialogTextures.RIGHT_ARROW);
		nextAnswer.setTransparency(200);

		closeButton = new Button(width - 69, 12, 53, 53);
		closeButton.setLabel("Close");
		closeButton.setHideLabel(true);
		closeButton.setImage(InventoryTextures.CROSS);
		closeButton.setTransparency(200);
		window.add(closeButton);

		window.add(prevAnswer);
		window.add(nextAnswer);

	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
		firstEnd = 0;
		outputY = lowerTop - 20;
		hasToScroll = false;
		toScroll = MAX_LINES;
		outputText.setLength(0);
		labelText.setLength(0);
		output.setLabel("");
		output.setY((int) outputY);
		initial = false;
	}

	public boolean isVisible() {
		return window.isVisible();
	}

	public void setVisible(boolean visible) {
		window.setVisible(visible);
		// Showing or hiding this way also discards the dialog and all text; setHidden toggles
		// visibility without clearing anything.
		setDialog(null);
	}

	public void setHidden(boolean hidden) {
		window.setVisible(!hidden);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public boolean isScrolling() {
		return hasToScroll;
	}

	public void setListener(GUIListener listener) {
		nextAnswer.setListener(listener);
		prevAnswer.setListener(listener);
		inputButton.setListener(listener);
		closeButton.setListener(listener);
	}

	public void setInput(String input) {
		// While locked, the click-to-continue prompt stays in place. Inputs over 180 characters
		// switch to the smaller font.
		if (!locked) {
			if (input.length() > 180) {
				this.input.setFont(verySmallFont);
			} else {
				this.input.setFont(smallFont);
			}
			this.input.setLabel(input);
			inputButton.reset();
		}
	}

	public void addOutput(String output) {
		// The appended string is never empty, so every call unlocks and restarts the MAX_LINES
		// countdown.
		initial = outputText.length() == 0;
		StringBuilder sb = outputText.append("\n").append(output).append("\n");

		if (sb.length() > 0) {
			locked = false;
			toScroll = MAX_LINES;
		}
	}

	public void disableButtons(boolean disable) {
		if (disable) {
			nextAnswer.setTransparency(15);
			prevAnswer.setTransparency(15);
		} else {
			nextAnswer.setTransparency(255);
			prevAnswer.setTransparency(255);
		}
	}

	public void newLine() {
		outputText.append("\n\n");
	}

	public void process(FrameBuffer buffer, long elapsedMillis) {
		// The label moves one unit per elapsed millisecond, capped at sub/2 per frame, so a slow
		// frame skips at most half a line.
		elapsedMillis = Math.min(elapsedMillis, sub / 2);
		if (elapsedMillis == 0) {
			return;
		}
		float scale = GUI.getScale(buffer.getWidth(), buffer.getHeight());

		labelText.setLength(0);

		boolean hasAppended = false;

		String genString = "";

		// hasToScroll comes from the previous frame's layout; while it holds, the close button and
		// both answer buttons are dimmed.
		if (hasToScroll) {
			closeButton.setTransparency(15);
			disableButtons(true);
		} else {
			closeButton.setTransparency(255);
		}

		if (hasToScroll && !locked) {
			outputY -= elapsedMillis;
			if (outputY < top) {
				outputY = lowerTop;

				// check if the first chars are a color

				String removed = "";
				// A leading color tag is saved and put back if the deletion removed it, so the
				// remaining text keeps its color.
				if (outputText.charAt(0) == '{') {
					removed = outputText.substring(0, outputText.indexOf("}") + 1);
				}
				outputText.replace(0, firstEnd, "");

				if (outputText.charAt(0) != '{') {
					outputText.insert(0, removed);
				}

				toScroll--;
			}
			output.setY((int) outputY);

		}

		synchronized (this) {
			firstEnd = 0;
			hasToScroll = false;

			int lineStart = 0;
			int lastCase = 0;
			int i = 0;
			int length = outputText.length();
			int sameLineColor = 0;
			int nlCount = 0;
			int color = 0;
			int oldColor = 0;

			// Wrap the text at word boundaries into lines that fit the label width
			while (i < length) {
				char c = outputText.charAt(i);
				// Break points are newlines, spaces, some punctuation and the last character; each
				// candidate line runs from lineStart to just after the break.
				if (c == '\n' || c == ' ' || c == '.' || c == '!' || c == '?' || c == '-'
						|| i == length - 1) {
					int end = i + 1;
					String add = outputText.substring(lineStart, end);
					ColorAndText cat = ColorAndText.extract(add);
					String toWidth = cat.text.trim();

					// lastCase advances to every break whose trimmed, color-stripped text still
					// fits, so it ends at the last break that fits.
					if (TextBlitter.getBounds(smallFont, toWidth).width <= labelWidth * scale) {
						genString = add;
						lastCase = end;
					}
					// A line is committed at a newline, at the end of the text, or once the
					// candidate overflows. The next line starts at lastCase, so the overflowing
					// word is measured again as part of it.
					if (end >= length || lastCase != end || c == '\n') {
						lineStart = lastCase;
						if (firstEnd == 0) {
							firstEnd = lastCase;
						}
						// sameLineColor counts committed lines without a color tag and resets when
						// a new color appears; a repeated tag of the same color leaves it
						// unchanged.
						if (cat != null && cat.color != null) {
							color = cat.color.getARGB();
							if (color != oldColor) {
								oldColor = color;
								sameLineColor = 0;
							}
						} else {
							sameLineColor++;
						}
						nlCount++;
						float h = nlCount * (smallFont.getFontHeight() / 1.3f)
								* GUI.getAdditionalScale();
						labelText.append(genString);
						if (end >= length && lastCase != end) {
							hasAppended = true;
							String rest = outputText.substring(lastCase, end);
							labelText.append(rest);
						}
						// Once the lines so far reach past maxHeight - sub, the rest is not laid
						// out, and the next frame starts scrolling.
						if (h / scale + outputY > this.maxHeight - sub) {
							hasToScroll = true;
							if (!hasAppended && lastCase != end) {
								String rest = outputText.substring(lastCase, end);
								labelText.append(rest);
							}
							break;
						}
					}
				}
				i++;
			}

			// The window locks after more than MAX_LINES untagged lines, either once toScroll has
			// run out or on the first page of new output.
			if (!locked && sameLineColor > MAX_LINES && (toScroll <= 0 || initial)) {
				toScroll = MAX_LINES + 1;
				locked = true;
				initial = false;
				input.setLabel(LangTranslator.translate("click_to_continue"));
				GUI.lockUnsynced(100);
			}

		}
		System.out.println("arsch: " + labelText.toString());
		output.setLabel(labelText.toString());
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		// Clearing the lock also clears the prompt from the input label.
		input.setLabel("");
	}

	public void hideLabel() {
		input.setVisible(false);
	}

	public void showLabel() {
		input.setVisible(true);
	}

}
