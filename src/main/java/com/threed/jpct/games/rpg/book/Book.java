/*
 * Lays out a block of text into numbered pages of positioned lines and tracks which two-page
 * spread is open. format(GLFont) runs the layout once after each setText: the private format wraps
 * words by their measured width and hands each line to addLine, which starts a new page on
 * overflow or on a "<page/>" marker line. currentPage holds the left, odd page of the spread, and
 * flipping moves it by two. getFirstUniqueLine and setLineToShow keep the reader's place across a
 * text change: a line is captured before setText, and the next format searches for it.
 */
package com.threed.jpct.games.rpg.book;

import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.TextBlitter;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Book {

	/**
	 * Left (odd) page of the open spread; flipping back from page 1 reaches -1, for which getPage
	 * returns null.
	 */
	private int currentPage = 1;

	/**
	 * Text still to lay out; format sets it to null, so layout only runs again after setText.
	 */
	private String text;
	private int width;
	private int maxLines;
	private int xpos;
	private int ypos;
	
	/**
	 * Line prefix that the next format searches for to choose the open page; it is cleared
	 * afterwards.
	 */
	private String lineToShow = null;
	
	/**
	 * Scratch sets for getFirstUniqueLine, emptied at the start of each call.
	 */
	private Set<String> lineTexts = new HashSet<>();
	private Set<String> duplicates = new HashSet<>();

	private List<Page> pages = new ArrayList<>();

	public Book(String text, int width, int maxLines, int xpos, int ypos) {
		this.text = text;
		this.width = width;
		this.maxLines = maxLines;
		this.xpos = xpos;
		this.ypos = ypos;
	}

	public void setText(String text) {
		pages.clear();
		this.text = text;
	}

	/**
	 * Example: with 6 pages and page 5 open, 7 is past the end, is clamped to 6 and, being even,
	 * lowered to 5, the left page of the last spread.
	 */
	public void flipForward() {
		currentPage += 2;
		if (currentPage > pages.size()) {
			currentPage = pages.size();
			if ((currentPage & 1) == 0) {
				currentPage--;
			}
		}
	}

	/**
	 * From page 1 this gives -1, which is also the floor; mayBackward is false there.
	 */
	public void flipBackward() {
		currentPage -=2;
		if (currentPage < -1) {
			currentPage = -1;
		}
	}

	/**
	 * True while a spread starts two pages on; e.g. page 3 of 5 gives 5 <= 5.
	 */
	public boolean mayForward() {
		return currentPage + 2 <= pages.size();
	}

	public boolean mayBackward() {		
		return currentPage >= 1;
	}

	/**
	 * occ is added to the left page number, so 0 gives the left page and 1 the page after it.
	 */
	public Page getNextPage(int occ) {
		return getPage(occ + currentPage);
	}

	public Page getPage(int nr) {
		// Page numbers start with one.
		if (nr > 0 && nr <= pages.size()) {	
			return pages.get(nr - 1);
		} else {
			return null;
		}
	}

	public void reset() {
		if (currentPage > pages.size() && pages.size() > 0) {
			currentPage = 1;
		}
	}

	public int getPageNumber() {
		return currentPage;
	}

	public void setPageNumber(int nr) {
		this.currentPage = nr;
	}

	/**
	 * Returns at once when no text is pending. After layout it either jumps to a spread holding a
	 * line that starts with lineToShow, or keeps the old page number, which is reset to 1 if it
	 * now lies past the last page or is negative.
	 */
	public void format(GLFont fnt) {
		if (text == null) {
			return;
		}

		long ms = Ticker.getTime();
		format(text, fnt, width, maxLines, xpos, ypos);
		text = null;
		Logger.log("Book formatted to " + pages.size() + " pages in " + (Ticker.getTime() - ms) + "ms");

		if (lineToShow == null) {
			if (currentPage > pages.size()) {
				currentPage = 1;
			} else if (currentPage < 0) {
				currentPage = 1;
			}
			Logger.log("Setting page to current page: " + currentPage);
		} else {
			int maxPages = pages.size();
			int oldPage = currentPage;
			currentPage = 1;
			boolean found = false;
			for (int pageNr = 1; pageNr <= maxPages; pageNr++) {
				Page page = getPage(pageNr);
				if (page == null) continue;
				List<Line> lines = page.getLines();
				int maxLines = lines.size();
				for (int lineNr = 0; lineNr < maxLines; lineNr++) {
					Line line = lines.get(lineNr);
					if (line.getText().startsWith(lineToShow)) {
						// (pageNr - 1) | 1 makes an even page the odd one before it and leaves an odd
						// one as is, e.g. page 4 gives 3 and page 3 stays 3.
						currentPage = (pageNr - 1) | 1; // Jump to the left page of the double page
						Logger.log("Setting page to page including line '" + lineToShow + "': " + currentPage);
						found = true;
						break;						
					}
				}
			}
			if (!found) {
				currentPage = oldPage;
				if (currentPage > pages.size()) {
					currentPage = 1;
				} else if (currentPage < 0) {
					currentPage = 1;
				}				
				Logger.log("New target page not found, staying on " + currentPage);
			}		
			lineToShow = null;
		}
	}

	/**
	 * Greedy wrap: pos marks where the current line starts in text, pos2 the end of the longest
	 * span that still fits, and sb holds that span. At each break character, or at the last
	 * character, the span pos..i is measured. E.g. at width 220, if "the quick " measures 200 and
	 * "the quick brown " measures 240, pos2 stays after "quick ", "the quick" is emitted and the
	 * next line starts at "brown".
	 */
	private void format(String text, GLFont fnt, int width, int maxLines, int xpos, int ypos) {
		float tw = width * 1.0f;
		int len = text.length();
		String ts = "";
		char cur = 0;
		int pos = 0;
		int pos2 = 0;
		// Counts lines on the current page and sets each line's y to ypos plus lines times the
		// font height; it restarts at 0 whenever addLine reports a new page.
		int lines = 0;

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < len; i++) {
			cur = text.charAt(i);
			if (cur == '\n' || cur == ' ' || cur == '.' || cur == '!' || cur == '?' || cur == '-' || i == len - 1) {
				
				ts = text.substring(pos, i + 1);

				float wf;
				if (fnt == null) {
					// Width is measured on the trimmed span, so surrounding spaces do not count
					// against tw.
					wf = TextBlitter.getBounds(ts.trim()).width;
				} else {
					wf = TextBlitter.getBounds(fnt, ts.trim()).width;
				}
				if (wf <= tw) {
					pos2 = i + 1;
					sb = new StringBuilder(ts);
				}

				// Emit a line at the end of the text, when the text got too wide or on a line break
				if ((i + 1 == len) || (pos2 != i + 1) || (cur == '\n')) {					
					Line line = createLine(sb.toString().trim(), (int) (xpos * 1.0f), (int) (ypos * 1.0f + (lines*1.0f) * fnt.getFontHeight()));
					lines++;
					if (addLine(line, maxLines)) {
						lines = 0;
					}
					// At the end of the text, a tail that did not fit on the emitted line becomes
					// one more line.
					if ((i + 1 == len) && (pos2 != i + 1)) {
						sb = new StringBuilder(text.substring(pos2, i + 1));
						line = createLine(sb.toString().trim(), (int) (xpos * 1.0f), (int) (ypos * 1.0f + (lines*1.0f) * fnt.getFontHeight()));
						if (addLine(line, maxLines)) {
							lines = 0;
							pos = pos2;
						}
					}
					// The next line starts where the last fitting span ended.
					pos = pos2;					
				}			
			}
		}
		
		// Page breaks right after an overflow, or an overflow on the last line, can leave pages
		// with no lines; those are dropped.
		for (Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
			Page p = it.next();
			if (p.getLineCount() == 0) {
				it.remove();
			}
		}

	}


	/**
	 * Any line containing "<page/>" is flagged as a page break; Page.addLine never stores such a
	 * line.
	 */
	private Line createLine(String t, int x, int y) {
		Line line = new Line(t, x, y);
		if (t.indexOf("<page/>") != -1) {
			line.setNewPage(true);
		}
		return line;
	}

	/**
	 * Returns true when a new page was appended or an empty line was skipped at the top of a page,
	 * which tells the caller to restart its line count. The line still goes to the page that was
	 * last before the check. With maxLines 15, the 15th line lands on the full page and opens a
	 * new one, so a page holds at most maxLines lines.
	 */
	private boolean addLine(Line line, int maxLines) {
		if (pages.size() == 0) {
			pages.add(new Page(1));
		}

		boolean newPage = false;
		Page page = pages.get(pages.size() - 1);
		if (page.getLineCount() >= maxLines - 1 || line.isNewPage()) {
			pages.add(new Page(pages.size() + 1));
			newPage = true;
		}
		if (page.getLineCount() == 0 && line.getText().length() == 0) {
			// Don't allow empty lines at the top of a page
			return true;
		}
		page.addLine(line);
		return newPage;
	}

	/**
	 * Returns the first line on the current page that is longer than two characters and whose text
	 * occurs only once in the whole book, with newlines removed and trimmed. Returns null if the
	 * page is missing or has no such line. A repeated line would be ambiguous when searched for
	 * after reformatting.
	 */
	public String getFirstUniqueLine() {
		lineTexts.clear();
		duplicates.clear();
		Logger.log("Processing " + pages.size() + " pages!");
		for (Page p : pages) {
			for (Line l : p.getLines()) {
				if (!l.isNewPage()) {
					String line = l.getText();
					if (line.length() > 2) {
						if (!lineTexts.contains(line)) {
							lineTexts.add(line);
						} else {
							duplicates.add(line);
						}
					}
				}
			}
		}
		Logger.log("Duplicate Lines found: "  + duplicates.size());
		lineTexts.clear();
		Page p = getPage(getPageNumber());
		if (p == null) return null;
		for (Line l : p.getLines()) {
			String line = l.getText();
			if (line.length() > 2) {
				if (!duplicates.contains(line)) {			
					Logger.log("Line is: " + line);				
					return line.replace("\n", "").trim();
				} else {
					Logger.log("Line is not: " + line);
				}
			}
		}		
		
		return null;
	}
	

	public void setLineToShow(String lineToShow) {
		this.lineToShow = lineToShow;
	}

	public void clearPages() {
		pages.clear();
	}

}
