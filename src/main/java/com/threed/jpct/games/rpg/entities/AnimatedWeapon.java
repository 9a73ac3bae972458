package com.threed.jpct.games.rpg.entities;

/**
 * A weapon has its own animation and rendering process.
 */

public abstract class AnimatedWeapon extends Weapon {

	/**
	 * Weapon animation state, separate from the carrying entity's own index.
	 */
	protected float animationIndex = 0;
	/**
	 * Default speed used by subclasses when advancing the index.
	 */
	protected float speed = 0.04f;

	public AnimatedWeapon(String name) {
		super(name);
	}

	/**
	 * Sets the speed of this weapon.
	 */
	public void setSpeed(float sp) {
		speed = sp;
	}

	/**
	 * Returns the speed of this weapon.
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * Sets the current value for the animation index. Changing this value may
	 * put it out of range and this can cause visual artifacts.
	 */
	public void setAnimationIndex(float animIndex) {
		animationIndex = animIndex;
	}

	/**
	 * Returns the current value for the animation index.
	 */
	public float getAnimationIndex() {
		return animationIndex;
	}

}
