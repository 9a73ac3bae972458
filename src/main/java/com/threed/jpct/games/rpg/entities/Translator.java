/*
 * Moves a moving entity by a translation under one of three collision checks and reports whether
 * collision handling is needed. NONE moves without any check. DISTANCE casts a ray along the move
 * and, if something lies within the move's length, stops at the hit distance plus the entity's
 * offset. ELLIPSOID lets the world adjust the move around geometry and writes the adjusted move
 * back into the caller's vector. Entities without a view are moved without a check, and any
 * exception is logged and reported as a collision. The two scratch vectors are static and shared
 * by every call.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;
import com.threed.jpct.games.rpg.views.ViewObject;

/**
 * Helper used to translate moving entities.
 * 
 */
public class Translator {
	
	public static final int TRANSLATION_CHECK_NONE = 0;
	public static final int TRANSLATION_CHECK_DISTANCE = 1;
	public static final int TRANSLATION_CHECK_ELLIPSOID = 2;	
	
	private static SimpleVector tmp1 = new SimpleVector();
	private static SimpleVector tmp2 = new SimpleVector();
	
	public static boolean translate(MovingEntity master, SimpleVector translation, int type) {
		// Uses an ellipsoid size of 0, which matters only for the ellipsoid mode.
		return translate(master, translation, 0, type);
	}
	
	// Returning true here just means that a collision has been detected
	// (or collision detection failed) and that collision handling should
	// be performed.
	public static boolean translate(MovingEntity master, SimpleVector translation, int ellipsoidSize, int type) {		
		try {
			switch (type) {
				case TRANSLATION_CHECK_NONE:
					master.translate(translation);				
					return false;
				case TRANSLATION_CHECK_DISTANCE:
					ViewObject view = master.getView();									
					if (view != null) {
						World world = view.getWorld();
						// normalize writes into the shared tmp1, so dir and tmp1 are the same
						// scratch vector from here on.
						SimpleVector dir = translation.normalize(tmp1);				
						// The ray is limited to 1000 units; a result of 1e12 is treated as no hit,
						// and the full move is then applied below.
						float restDist = world.calcMinDistance(master.getPosition(), dir, 1000f);
						if (restDist != 1e12f) {
							float min = master.getOffset();
							// The move is clamped only when the obstacle is no farther away than
							// the move's length; for example, a move of 50 with a hit at 30
							// becomes a move of 30 plus the offset along the direction.
							if (!(restDist > translation.length())) {								
								tmp2.set(dir);
								tmp2.scalarMul(min);						
								dir.scalarMul(restDist);							
								dir.add(tmp2);
								master.translate(dir);
								return true;
							}							
						}					
					}
					master.translate(translation);
					return false;				
				case TRANSLATION_CHECK_ELLIPSOID:
					view = master.getView();					
					if (view != null) {
						World world = view.getWorld();
						float size = ellipsoidSize;
						tmp2.set(size, size, size);
						// Allows the world up to 3 recursion steps. tmp1 is reassigned to the
						// returned vector and no longer holds the shared scratch object.
						tmp1 = world.checkCollisionEllipsoid(master.getPosition(), translation, tmp2, 3);
						// An unchanged translation means that no collision has been detected.
						if (tmp1.equals(translation)) {
							master.translate(translation);
						} else {													
							// Copies the adjusted move into the caller's translation so the caller
							// sees the motion that was actually applied.
							translation.set(tmp1);
							master.translate(tmp1);
							return true;
						}											
					} else {
						master.translate(translation);						
						return false;
					}
					// Reaching here means the ellipsoid check found no collision, so the method
					// returns false below.
					break;
				default:
					// Unknown modes throw, are caught below and therefore return true along with a
					// warning in the log.
					throw new RuntimeException("Unknown translation check mode: "+type);
			}
		} catch (Exception e) {
			Logger.log("Collision detection failure!", Logger.WARNING);
			return true;
		}
		return false;
	}
	
	

}
