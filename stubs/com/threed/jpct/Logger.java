// Stand-in for the absent 3D engine: a log to standard output that never throws or exits.
package com.threed.jpct;

public final class Logger {

	public static final int ERROR = 0;
	public static final int WARNING = 1;
	public static final int DEBUG = 3;
	private static final int MESSAGE = 2;

	private static final String[] NAMES = { "ERROR", "WARNING", "MESSAGE", "DEBUG" };

	private static int logLevel = MESSAGE;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void setOnError(int mode) {
		// The game carries on after errors, so no mode stops it here.
	}

	public static boolean isDebugEnabled() {
		return logLevel >= DEBUG;
	}

	public static void log(String msg) {
		log(msg, MESSAGE);
	}

	public static void log(String msg, int level) {
		if (level <= logLevel) {
			System.out.println(NAMES[Math.max(0, Math.min(level, DEBUG))] + ": " + msg);
		}
	}

	public static void log(Throwable t) {
		log(t, ERROR);
	}

	public static void log(Throwable t, int level) {
		if (level <= logLevel) {
			log(t.toString(), level);
			t.printStackTrace(System.out);
		}
	}
}
