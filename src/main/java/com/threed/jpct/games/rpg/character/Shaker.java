/*
 * Produces a jittering x/y offset for the player. startShaking sets a duration and an update
 * delay, process is fed elapsed ticks and updates the offset, and getX and getY read the current
 * offset.
 */
package com.threed.jpct.games.rpg.character;

import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.Randomizer;

public class Shaker {
	
	private long ticksToShake = 0;
	
	private int dx = 0;
	private int dy = 0;
	private int cnt = 0;
	private int delay = 4;
	private boolean revertY;
	private boolean revertX;
	
	public void startShaking(int ticks, int delay) {
		ticksToShake = ticks;
		this.delay = delay;
		cnt = delay;
	}
	
	public void process(Player player, long time) {
		
		if (time == 0) return;
		
		// Waits until delay ticks have built up. startShaking sets cnt to delay so that the first
		// process call updates at once.
		if (cnt < delay) {
			cnt += time;
			return;
		} else {
			cnt = 0;
		}
				
		if (ticksToShake > 0) {
			
			ticksToShake -= time;
			
			// On expiry the offset is negated once rather than zeroed; a later call past the delay
			// clears it.
			if (ticksToShake <= 0) {
				ticksToShake = 0;
				dx = -dx;
				dy = -dy;
				return;
			}
			
			// Each axis alternates between a fresh random offset and its negation, so it swings
			// back and forth, and the spread shrinks as ticksToShake runs down.
			if (revertX) {
				dx = -dx;
				revertX = false;
			} else {
				int range = (int) ticksToShake;
				dx = (int) (ticksToShake*2) - Randomizer.randomInt(3, range*4);
				revertX = true;
			}
			
			if (revertY) {
				dy = -dy;
				revertY = false;
			} else {
				int range = (int)ticksToShake;
				dy = (int) (ticksToShake*2) - Randomizer.randomInt(3, range*4);
				revertY = true;
			}
						
			
		} else {
			dx = 0;
			dy = 0;
		}
		
	}

	public void stop() {
		ticksToShake = 0;
		dx = 0;
		dy = 0;
	}

	public int getX() {
		return dx;
	}
	
	public int getY() {
		return dy;
	}
	
}
