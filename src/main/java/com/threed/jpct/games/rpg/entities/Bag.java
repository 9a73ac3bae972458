/*
 * Flies a thrown bag along its rotation's Z axis, counting at most 5 ms per step, and tips it
 * around its X axis while that axis is more than 0.5 radians from +Y. A collision that nearly
 * stops or deflects it drops it to the ground, blocks it and plays sound 15; a glancing hit slows
 * it and doubles the tilt step. The firing view rotation is written before the inherited state, so
 * restore reads it first.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Config;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

public class Bag extends MovingEntity implements Persistable {
	
	private static final float GRAV = 0.04F;
	private static final float SPEED = 25f;

	private SimpleVector trans = new SimpleVector();
	/**
	 * Static scratch vectors shared by all bags; tmp1 holds the move before collision for the
	 * deflection test.
	 */
	private static SimpleVector tmp1 = new SimpleVector();
	private static SimpleVector tmp2 = new SimpleVector();
	
	private Matrix viewRotation = new Matrix();
	
	private float speed = SPEED;
	
	public Bag() {
		super("bag");
		setMaxDistance(3500f);
		setTransparency(-1);
		setFadeable(true);
		setPickable(true);
		setBlocked(false);
		setCollider(false);
		setOffset(1.0f);
	}
	
	/**
	 * @see Entity#process(AbstractLocation, Player, long)
	 */
	public void process(AbstractLocation loc, Player player, long time) {
		super.process(loc, player, time);
		
		if (!isBlocked()) {
			
			long t = Math.min(5, time);
			
			trans = getRotation().getZAxis(trans);
			trans.scalarMul(speed*t);
			tmp1.set(trans);
			
			float osv = Config.collideOffset;
			// collideOffset is global, so it is raised to 300 only for this call and restored
			// straight after.
			Config.collideOffset = 300f;
			boolean hit = Translator.translate(this, trans, 8,2);						
			Config.collideOffset = osv;
			
			if (hit) {
				//check if we got stopped or deflected too much...
				if (trans.length()<2f || trans.calcAngle(tmp1)>0.3) {
					dropToGround();
					playSound(loc);
					return;
				}
				else {
					//increase rotation...
					t *= 2;
					// E.g. t of 5 becomes 10 and speed drops by 20.
					speed -= t*2f;					
				}
			}

			rotate(t);			
		}						
	}		
	
	/**
	 * Set the view rotation when fired.
	 */
	public void setViewRotation(Matrix viewRotation) {
		this.viewRotation = viewRotation;
	}
	
	/**
	 * Get the view rotation when fired.
	 */
	public Matrix getViewRotation() {
		return viewRotation;
	}

	/**
	 * @see Persistable#persist(PersistorStream)
	 */
	public void persist(PersistorStream out) throws Exception {
		out.write(viewRotation);
		super.persist(out);
	}
	
	/**
	 * @see Persistable#restore(RestorerStream, PersistenceContext)
	 */	
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {		
		viewRotation.setTo(in.readMatrix());	
		super.restore(in, context);
	}

	public void dropToGround() {
		tmp1.set(0,500,0);
		tmp2.set(getPosition());
		// Probes up to 500 units down along y; with no collision the bag goes back to where it
		// was.
		if (!Translator.translate(this, tmp1, 1)) {
			setPosition(tmp2);
		}
		setBlocked(true);		
	}
	
	private void playSound(AbstractLocation loc) {
		if (loc.getSoundManager().hasPassed(15, 100) ) {
			loc.getSoundManager().play(15, 0.5f, false);
		}
	}	
	
	private void rotate(long time) {
		tmp1 = getRotation().getZAxis(tmp1);
		tmp2.set(0, 1, 0);
		double angle = tmp1.calcAngle(tmp2);
		if (angle > 0.5) {
			tmp1 = getRotation().getXAxis(tmp1);
			getRotation().rotateAxis(tmp1, GRAV*time);
		}		
	}

}
