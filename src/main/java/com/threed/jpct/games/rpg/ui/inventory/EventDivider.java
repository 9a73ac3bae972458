/*
 * Acts as a single shared GUIListener that passes each GUI event on to registered EventProcessors.
 * For every event, each processor whose canProcess accepts the event's source receives it, in the
 * order the processors were added. The processor list belongs to the singleton and is not
 * synchronized; only getInstance is.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;

import java.util.ArrayList;
import java.util.List;

public class EventDivider implements GUIListener {

	private static EventDivider instance = null;

	private List<EventProcessor> listeners = new ArrayList<EventProcessor>();

	private EventDivider() {
	}

	/**
	 * Creates the instance on first use; the lock makes concurrent first calls share one instance.
	 */
	public static synchronized EventDivider getInstance() {
		if (instance == null) {
			instance = new EventDivider();
		}
		return instance;
	}

	/**
	 * Duplicates are not filtered, so a processor added twice gets every event twice.
	 */
	public void addListener(EventProcessor l) {
		listeners.add(l);
	}

	@Override
	public void mouseClicked(GUIComponent source, int button, int clickCount, String op) {
		// The size is read again on each pass, so a processor added during dispatch is also
		// reached, with no ConcurrentModificationException.
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				l.mouseClicked(source, button, clickCount, op);
			}
		}
	}

	@Override
	public void mouseDown(GUIComponent source, String op) {
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				l.mouseDown(source, op);
			}
		}
	}

	@Override
	public void mouseOver(GUIComponent source, GUIComponent comp) {
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				l.mouseOver(source, comp);
			}
		}
	}

	@Override
	public boolean drop(GUIComponent source, GUIComponent dest, int x, int y) {
		boolean ret = false;
		// With no matching processor the result stays false.
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				// The non-short-circuit OR calls every matching processor even after one has
				// returned true, and the result is true if any of them accepted the drop.
				ret |= l.drop(source, dest, x, y);
			}
		}
		return ret;
	}

	@Override
	public void added(GUIComponent source, GUIComponent other) {
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				l.added(source, other);
			}
		}
	}

	@Override
	public void removed(GUIComponent source, GUIComponent other) {
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				l.removed(source, other);
			}
		}
	}

	@Override
	public void dragStart(GUIComponent source) {
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				l.dragStart(source);
			}
		}
	}

	@Override
	public void dragStop(GUIComponent source) {
		for (int i = 0; i < listeners.size(); i++) {
			EventProcessor l = listeners.get(i);
			if (l.canProcess(source)) {
				l.dragStop(source);
			}
		}
	}

}
