/*
 * Places a shield in front of the player as a weapon that never attacks. align starts from the
 * player's inverted view rotation, tilts it about its own Z and Y axes, and sets the position to
 * the player's position plus offsets along those axes. The Y offset bobs slightly over time.
 * isReady always returns true, use always returns false, and getTargetValue returns the same large
 * value for every target.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * This is sort of a special weapon...this class doesn't do much by itself.
 * It can't be used for attacks and is always ready.
 * 
 */
public class Shield extends Weapon  {

	private SimpleVector tmp1 = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private SimpleVector tmp3 = new SimpleVector();
	private SimpleVector tmp4 = new SimpleVector();

	public Shield() {
		super("shield");		
		setMaxDistance(500);		
		setTransparency(-1);
		setFadeable(false);
	}
		
	public void align(Player p) {
		// Writes the inverted view rotation straight into the shield's own rotation matrix, so the
		// tilts below change the shield's orientation.
		p.getViewRotation().invert3x3(getRotation());
		tmp1.set(p.getPosition());		
		Matrix m = getRotation();

		// The axes are read before the two rotations below, so the offsets follow the untilted
		// view frame while the tilt affects only the orientation.
		SimpleVector xx = m.getXAxis(tmp2);
		SimpleVector zz = m.getZAxis(tmp3);
		SimpleVector yy = m.getYAxis(tmp4);

		m.rotateAxis(zz, 0.15f);		
		m.rotateAxis(yy, 0.25f);
				
		// Offsets in view space: 2.5 to the negative X side, 5 along Z, and about 2.5 along Y.
		xx.scalarMul(-2.5f);
		zz.scalarMul(5f);		
		// The Y offset bobs 0.075 around 2.5. Masking the time to its low 16 bits keeps the sine
		// argument below 120, which makes the phase jump every 65536 time units.
		yy.scalarMul(2.5f+((float)Math.sin((Ticker.getTime()&0xFFFFL)/550f)*0.075f));
		
		tmp1.add(xx);
		tmp1.add(yy);		
		tmp1.add(zz);
		
		setPosition(tmp1);
	}
	
	public float getTargetValue(SimpleVector from, ViewObject target, SimpleVector dir) {
		return 1000000000f;
	}
	
	public boolean isReady() {
		return true;
	}
	
	public boolean use(Player p, FastList<ViewObject> tmp, long timeDiff) {
		return false;
	}
	
}
