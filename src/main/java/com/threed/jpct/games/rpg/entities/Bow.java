package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Bow extends AnimatedWeapon  {			
	
	private SimpleVector tmp1 = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private SimpleVector tmp3 = new SimpleVector();
	private SimpleVector tmp4 = new SimpleVector();
	
	private long lastShot = 0;
	
	private int bowState = 0;
	
	private long waitTime = 0;
	
	
	public Bow() {
		super("bow");
		
		setDamage(50);
		
		// The bow starts with an arrow already loaded.
		Arrow arrow = (Arrow) EntityPool.getEntity(Arrow.class);
		addChildEntity(arrow);		
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Entity#addChildEntity(com.threed.jpct.games.rpg.entities.AttachableEntity)
	 */
	public void addChildEntity(AttachableEntity entity) {
		
		super.addChildEntity(entity);
		
		// Arrows take the bow's damage at the moment they are loaded.
		entity.setDamage(getDamage());
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Entity#align(com.threed.jpct.games.rpg.Player)
	 */
	public void align(Player player) {
				
		//rotate
		player.getViewRotation().invert3x3(getRotation());
				
		//position
		tmp1.set(player.getPosition());
		Matrix mat = getRotation();		
		SimpleVector xAxis = mat.getXAxis(tmp2);
		SimpleVector zAxis = mat.getZAxis(tmp3);
		SimpleVector yAxis = mat.getYAxis(tmp4);		
		// The bow is tilted around its Z axis and placed ahead of and above the player, with a
		// small sine-based bob in height.
		mat.rotateAxis(zAxis, -0.5f);
		xAxis.scalarMul(+1f);
		zAxis.scalarMul(+12.5f);
		yAxis.scalarMul(9f+(float) Math.sin((Ticker.getTime() & 0xFFFF)/550f)*0.2f);
		tmp1.add(xAxis);
		tmp1.add(yAxis);
		tmp1.add(zAxis);
		setPosition(tmp1);
		
		//Takes also care of the arrow's alignment
		alignChildren(player);
	}
	
	/**
	 * Aligns the loaded arrow with the bow.
	 */
	private void alignChildren(Player player) {
		if (hasChildren()) {
			AttachableEntity arrow = (AttachableEntity) getChildEntities().get(0);
			arrow.getRotation().setTo(getRotation());
			arrow.setPosition(getPosition());
		}
	}
	
	/**
	 * This attack stuff is kinda complex. It looks like using
	 * isReady() / use() would be the correct way, but for a first shoot, we
	 * can't be sure that a possible target is known yet. On key event, we only
	 * know if the user pushed the fire button, we don't know if it's still
	 * pushed. That's why bow isn't ready when attacking is true, but use() has
	 * to be called, because we need to know the time of the user's fire key
	 * pressed event.
	 */
	public boolean attack() {
		
		// No new attack starts until the reload time since the last shot has passed.
		if (Ticker.hasPassed(lastShot, waitTime)) {
			return super.attack();
		} else {
			return false;
		}

	}	
	
	public boolean isReady() {				
		return (!attacking) && Ticker.hasPassed(lastShot, waitTime) && super.isReady();
	}
	
	/**
	 * @see Weapon#use(Player, FastList, long)
	 */
	public boolean use(Player player, FastList<ViewObject> targets, long time) {
		
		if (!attacking) {						
			// Reload time is computed here, and a new arrow is loaded once that time has passed.
			waitTime = getReloadTime(player);						
			if (!this.hasChildren() && Ticker.hasPassed(lastShot, waitTime)) {
				Arrow arrow = (Arrow) EntityPool.getEntity(Arrow.class);
				addChildEntity(arrow);
			}
			return false;
		} else {
			return fire(player, targets, time);
		}	
					
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Weapon#getTargetValue(SimpleVector, ViewObject, SimpleVector)
	 */
	public float getTargetValue(SimpleVector origin, ViewObject obj, SimpleVector direction) {
		if (!Settings.autoAim) {
			// 1e9 means not a candidate, and any target more than 0.1 rad off the arrow's heading
			// gets it too.
			return 1e9f;
		} else {
			if (hasChildren()) {
				AttachableEntity arrow = (AttachableEntity) getChildEntities().get(0);
				tmp1.set(arrow.getRotation().getZAxis(tmp1));
				tmp2.set(obj.getTransformedCenter(tmp3));
				tmp2.sub(origin);
				float angle = tmp1.calcAngle(tmp2);
				if (Math.abs(angle)>0.1f) return 1e9f;
				return angle;			
			} else {
				return 1e9f;
			}
		}
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Weapon#findTarget(SimpleVector,
	 *      FastList, SimpleVector)
	 */
	protected void findTarget(SimpleVector um, FastList<ViewObject> targets, SimpleVector direction) {
		if (!Settings.autoAim || targets == null || targets.size() == 0) {
			targetEnemy = null;
			return;
		}			
		super.findTarget(um, targets, direction);		
	}
	
	private boolean fire(Player player, FastList<ViewObject> targets, long time) {
		
				
		// The shoot-faster skill speeds up the draw, e.g. a skill of 20 turns a 10 ms frame into
		// 12 ms.
		attackTicks += time + (player.getAttributes().getCombinedSkills().getShootFaster() * (float) time)/100f;		
		
		float index = attackTicks * speed;		
		
		if (index <= 1) {
			animationIndex = index;
			bowState = 0;
		} else {

			if (bowState == 0) bowState = 1;
			// After the draw (index > 1) the animation snaps back eight times faster, and the
			// arrow is released once it falls below 0.
			animationIndex = 1 - index*8f;
			
			if (animationIndex<0) {
				animationIndex = 0;
				attackTicks = 0;
				attacking = false;
				
				//Activate the arrow
				if (hasChildren()) {
					Arrow arrow = (Arrow) getChildEntities().get(0);
					findTarget(arrow.getPosition(), targets, null);
					clearChildEntities();	
					if (targetEnemy!=null) {
					    tmp1.set(targetPosition);
						tmp1.sub(arrow.getPosition());
						tmp2 = targetEnemy.getRotation().getZAxis(tmp2);
						float diff = Math.abs(tmp1.calcAngle(tmp2));

						// Aim is kept when the target moves roughly toward or away from the
						// arrow's path and dropped when it moves across it.
						if (diff < 1.1f) {
						    arrow.otherTransformation = new SimpleVector(tmp1.normalize(tmp1));
						    Logger.log("Auto aiming at target "+targetEnemy.getId()+"/"+targetEnemy.getViewName()+" with "+arrow.otherTransformation);
						} else if (diff > 1.9f) {
						    arrow.otherTransformation = new SimpleVector(tmp1.normalize(tmp1));
						    Logger.log("Auto aiming at target "+targetEnemy.getId()+"/"+targetEnemy.getViewName()+" with "+arrow.otherTransformation);
						} else {
						    Logger.log("No auto aiming, because target "+targetEnemy.getId()+"/"+targetEnemy.getViewName()+" moves in a different direction!");
						    targetEnemy = null;
						}
					} else {
					    Logger.log("No target set for auto aiming!");
					}
					lastShot = Ticker.getTime();
				}								
			}				
		}
		
		if (hasChildren()) {
			AttachableEntity entity = (AttachableEntity) getChildEntities().get(0);		
			tmp2 = entity.getRotation().getZAxis(tmp2);
			tmp2.scalarMul(animationIndex * -15f);
			entity.translate(tmp2);
		}
			
		//just activate a new arrow
		if (bowState == 1) {
			bowState = 2;
			return true;
		} else {
			return false;
		}		
			
	}
	
	private long getReloadTime(Player player) {
		
		float t = 500f; 
		
		// Each hit-faster point cuts 5% of 500 ms, e.g. a skill of 4 gives 400 ms, and a skill of
		// 20 or more gives 0 or less.
		t -= (player.getAttributes().getCombinedSkills().getHitFaster()*5f/100f)*500f;

		return (long) t;
		
	}
	
	/**
	 * @see com.threed.jpct.games.rpg.entities.Weapon#isMeleeWeapon()
	 */
	public boolean isMeleeWeapon() {
		return false;
	}
	
}
