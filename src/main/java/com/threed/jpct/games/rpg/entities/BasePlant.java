package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;

public abstract class BasePlant extends Entity {

    protected float wind = 1f;
    protected float currentWind = 1f;
    protected float windDir = 0f;
	
	public BasePlant(String viewName) {
		super(viewName);
	}

	
	/**
	 * @return A boolean, indicating of the plant isn't affected by the wind...
	 */
	public boolean startWind(float am) {
		// A plant already swaying ignores new wind until its cycle ends.
		if (windDir == 0f) {
			wind = am;
			currentWind = 1f;
			windDir = +1f;
			return true;
		} else {
			return false;
		}
	}

    /**
     * Returns the current amount to sway the plant in the wind.
     */
    public float getWind() {
        return currentWind;    
    }

    /**
     * Stops the wind effect on the plant.
     */
    public void stopWind() {
        wind = 1f;
        currentWind = 1f;
        windDir = 0f;
    }
	
	public boolean isAffectedByWind() {
		return windDir != 0f;		
	}
	
	/**
	 * Sway rises from 1 to wind at time/2 per ms, then falls back to 1 at time/5 per ms, and the
	 * cycle ends there.
	 */
	public void deWind(long time) {
		if (windDir != 0f && time != 0) {
			if (windDir > 0f) {
                currentWind += time / 2f;
                if (currentWind >= wind) {
                    currentWind = wind;
                    windDir = -1f;
                }
            } else if (windDir < 0f) {
			    currentWind -= time / 5f;
			    if (currentWind <= 1f) {
                    currentWind = 1f;
                    windDir = 0f;
                    wind = 1f;
                }
            }
		}
	}
	
	/**
	 * @see Entity#detachView()
	 */
	public void detachView() {
		super.detachView();
		// Clearing the wind keeps a reused view from starting in mid sway.
		stopWind();
	}
	
	/**
	 * @see Entity#process(AbstractLocation, Player, long)
	 */
	public void process(AbstractLocation loc,Player player, long time) {
		super.process(loc, player, time);
		deWind(time);
	}	

}
