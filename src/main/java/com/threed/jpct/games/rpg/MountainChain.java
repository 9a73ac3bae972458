/*
 * Rings the terrain's map bounds with mountain entities and, once at class initialisation, loads,
 * textures and builds the shared mountain view. placeMountains steps every 8000 units along the x
 * and z ranges and adds one mountain on each opposite side per step, all at height -12000.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.astar.MapProvider;
import com.threed.jpct.games.rpg.entities.Mountain;
import com.threed.jpct.games.rpg.views.ViewObject;

public class MountainChain extends ComplexViewFactory<Mountain, ViewObject> {

	private static final float PI = (float) Math.PI;

	static {
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		ViewObject mountain = new ViewObject(cm.readViewObject("mountain.obj", 1, 0));
		mountain.setTexture("stone");
		mountain.compile();
		mountain.build();
		put("mountain", mountain);
	}
	
	public void placeMountains(Terrain terrain) {
		MapProvider map = terrain.getMapProvider();
		float sx = map.getMinX();
		float sz = map.getMinZ();
		float dx = map.getMaxX();
		float dz = map.getMaxZ();
		SimpleVector vec = new SimpleVector();
		vec.y = -12000f;
		// Each x step puts one mountain past the min z edge turned half a turn and one past the
		// max z edge unturned; with x from 0 to 20000 that is steps 0, 8000 and 16000, six
		// mountains.
		for(float x = sx; x < dx; x += 8000) {
			vec.x = x;
			vec.z = sz - 3000;
			Mountain mount = new Mountain();
			mount.setPosition(vec);
			Matrix rot = mount.getRotation();
			rot.rotateY(-PI);
			addEntity(mount);
			vec.x = x;
			vec.z = dz + 1500;
			mount = new Mountain();
			mount.setPosition(vec);
			addEntity(mount);
		}
		for(float z = sz; z < dz; z += 8000) {
			vec.x = sx - 6000;
			vec.z = z;
			Mountain mount = new Mountain();
			mount.setPosition(vec);
			mount.getRotation().rotateY(PI/2f);
			addEntity(mount);
			vec.x = dx - 1500 - 200;
			vec.z = z;
			mount = new Mountain();
			mount.setPosition(vec);
			mount.getRotation().rotateY(-PI/2f);
			addEntity(mount);
		}
	}
	
}
