/*
 * EntityGroup collects entities around a center point with a start and end range. add stores the
 * entity and sets the entity's back-reference to this group.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;

public class EntityGroup {

	private SimpleVector center = new SimpleVector();
	private int start = 0;
	private int end = 0;
	/**
	 * The number is taken from a static counter when the group is created, so the first group gets
	 * 0. setNumber can override it.
	 */
	private volatile int number = cnt++;
	private static int cnt = 0;
	private ArrayList<Entity> entities = new ArrayList<Entity>();
	private boolean hidden = false; 

	public EntityGroup() {
	}
	
	public void setCenter(SimpleVector center) {
		this.center.set(center);
	}
	
	public SimpleVector getCenter() {
		return center;
	}

	public void setStart(int start) {
		this.start = start;
	}
	
	public int getStart() {
		return start;
	}

	public void setEnd(int end) {
		this.end = end;
	}
	
	public int getEnd() {
		return end;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public int getNumber() {
		return number;
	}

	public int getSize() {
		// The end is exclusive. For example, start 3 and end 7 give a size of 4.
		return end - start;
	}
	
	public void add(Entity entity) {
		// The entity is not removed from any earlier group's list. Only its group reference is
		// changed to this group.
		entities.add(entity);
		entity.setGroup(this);
	}
	
	public ArrayList<Entity> getEntities() {
		return entities;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
}
