package com.threed.jpct.games.rpg.util;

public class Ticker {

	private long s2;
	private int rate;

	private static long sub = 0;
	private static boolean paused = false;
	private static long pauseTime;
	private static int lastTicks = 0;

	private static float shaderTime = 0;
	private static int count = 0;


	public Ticker(int r) {		
		rate = r;
		s2 = getTime();
	}

	/**
	 * Pauses or resumes the Ticker. Make sure to always both, pause and resume it,
	 * or the time will be wrong after every pause.
	 */
	public static void setPaused(boolean pause) {
		if (pause && !paused) {
			pauseTime = getRawTime();
		}
		else if (!pause && paused) {
			sub += getRawTime() - pauseTime;
		}
		paused = pause;
	}

	public static void wait(int ms) {
		try {
			Thread.sleep(ms);
		}
		catch (Exception e) {
			//ignore
		}
	}

	public static int getLastTicks() {
		return lastTicks;
	}

	public static long getRawTime() {
		return System.nanoTime()/1000000;
	}

	public static long getTime() {
		long now;
		// While paused, time stands still at the moment of pausing.
		if (paused) {
			now = pauseTime - sub;
		}
		else {
			now = getRawTime() - sub;
		}
		return now;
	}

	public static boolean isPaused() {
		return paused;
	}

	/**
	 * Returns whole rate-length steps since the last call, capped at 10 to avoid a catch-up burst,
	 * while the leftover fraction is kept in s2.
	 */
	public int getTicks() {
		long now = getTime();

		if (now - s2 > rate) {
			// Example: rate 20 and 65 ms elapsed gives 3 ticks and leaves 5 ms pending.
			int ticks = (int) ((now - s2) / rate);
			s2 += (long) ticks * rate;
			lastTicks = Math.min(ticks, 10);
			return lastTicks;
		}
		else {
			lastTicks = 0;
			return 0;
		}
	}

	public void reset() {
		s2 = getTime();
		lastTicks = 0;
	}

	public static boolean hasPassed(long ts, long duration) {
		long time = getTime()-ts;
		// A timestamp in the future counts as passed.
		if (time < 0) return true;
		return time > duration;
	}
	
	public static boolean hasPassedRaw(long ts, long duration) {
		long time = getRawTime()-ts;
		if (time < 0) return true;
		return time > duration;
	}
	
	public static void resetShaderTime() {
		count = 0;
	}

	/** 
	 * Returns a time [0...0xffff]. 
	 * 
	 * It's intended to be used as a shader parameter.
	 */	
	public static float getShaderTime() {
		if (count == 0) { //only call System.nanoTime every 15 calls or so 
			shaderTime = (System.nanoTime()/1000000)&0xffff;
		}
		// Reads the clock on one call out of every 15 and returns a cached value in between.
		count = (++count)%15;
		return shaderTime;
	}

}
