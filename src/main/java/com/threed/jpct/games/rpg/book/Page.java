/*
 * Holds the positioned lines of one numbered page. Page-break marker lines are never stored, and
 * getLine returns one shared empty line instead of null for an out-of-range position.
 */
package com.threed.jpct.games.rpg.book;

import java.util.ArrayList;
import java.util.List;

public class Page {

	private static Line dummy = new Line("", 0, 0);

	private int number;
	private List<Line> lines;

	public Page(int nr) {
		number = nr;
		lines = new ArrayList<Line>();
	}

	public void addLine(Line line) {		
		if (!line.isNewPage()) {
			lines.add(line);
		}
	}

	public List<Line> getLines() {
		return lines;
	}

	public int getLineCount() {
		return lines.size();
	}

	public Line getLine(int pos) {
		if (pos >= 0 && pos < lines.size()) {
			return lines.get(pos);
		} else {
			return dummy;
		}		
	}

	public int getNumber() {
		return number;
	}

}
