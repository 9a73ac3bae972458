/*
 * Keeps the set of view classes that have an alternate version, so callers can ask whether a given
 * view has one.
 */
package com.threed.jpct.games.rpg.views;

import java.util.HashSet;
import java.util.Set;

public class AlternateViews {
	private static Set<Class<? extends ViewObject>> alternateVersions = new HashSet<Class<? extends ViewObject>>() {
		private static final long serialVersionUID = 1L;

		{
			add(OntraView.class);
			add(OrcView.class);
			add(OrcView.class);
			add(GoblinView.class);
			add(WraithView.class);
			add(GrassView.class);
			add(BushView.class);
		}
	};

	/**
	 * Only the exact runtime class is matched, so a subclass of a listed view is not reported
	 * unless it is listed too.
	 */
	public static boolean hasAlternateVersion(ViewObject view) {
		return alternateVersions.contains(view.getClass());
	}
}
