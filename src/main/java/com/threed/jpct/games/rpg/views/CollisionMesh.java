/*
 * Collision-only view that keeps a reference to the view owning it.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Object3D;

public class CollisionMesh extends ViewObject {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Owning view, set by CollisionMeshFactory; null until then.
	 */
	private ViewObject master = null;
		
	public CollisionMesh(Object3D obj) {
		super(obj);
		// When built from another view, that view's radius is recalculated and copied, so the
		// mesh's radius matches its source.
		if (obj instanceof ViewObject) {
			ViewObject vo = (ViewObject) obj;
			vo.calculateRadius();
			setRadius(vo.getRadius());
		}
	}

	@Override
	public CollisionMesh createClone() {
		return new CollisionMesh(this);
	}

	public void setMaster(ViewObject vo) {
		master = vo;
	}
	
	public ViewObject getMaster(){
		return master;
	}
}
