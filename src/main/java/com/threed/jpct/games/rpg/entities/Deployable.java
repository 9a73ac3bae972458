/*
 * Deployable is an abstract entity that only stores door placement values, an angle range, a link
 * to a master Deployable, an assigned Npc and an NPC name string. isShop and isTavern return false
 * here, for subclasses to override.
 */
package com.threed.jpct.games.rpg.entities;

public abstract class Deployable extends Entity {

	private float doorDistance = 0f;
	private float minAngle = 0f;
	private float maxAngle = 0f;
	/**
	 * Defaults to 1, while the other numeric fields default to 0.
	 */
	private float doorSide = 1f;
	private Deployable master = null;
	private Npc npc = null;
	private float exitRotation = 0f;
	private String lookedByNpc = null;
	
	
	public Deployable(String name) {
		super(name);
	}
	
	public float getExitRotation() {
		return exitRotation;
	}
	
	public void setExitRotation(float exitRotation) {
		this.exitRotation = exitRotation;
	}
	
	public void setDoorDistance(float doorDistance) {
		this.doorDistance = doorDistance;
	}
	
	public float getDoorDistance() {
		return doorDistance;
	}
	
	public void setMinAngle(float minAngle) {
		this.minAngle = minAngle;
	}
	
	public float getMinAngle() {
		return minAngle;
	}
	
	public void setMaxAngle(float maxAngle) {
		this.maxAngle = maxAngle;
	}
	
	public float getMaxAngle() {
		return maxAngle;
	}

	public void setDoorSide(float doorSide) {
		this.doorSide = doorSide;
	}
	
	public float getDoorSide() {
		return doorSide;
	}
	
	public void setMaster(Deployable master) {
		this.master = master;
	}
	
	public Deployable getMaster() {
		return master;
	}
	
	public void setNpc(Npc npc) {
		this.npc = npc;
	}
	
	public Npc getNpc() {
		return npc;
	}

	public String getLookedByNpc() {
		return lookedByNpc;
	}
	
	public void setLookedByNpc(String npc) {
		lookedByNpc = npc;	
	}
	
	public boolean isShop() {
		return false;
	}
	
	public boolean isTavern() {
		return false;
	}
	
}
