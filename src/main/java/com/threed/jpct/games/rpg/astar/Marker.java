/*
 * Marks the map cells under an entity's footprint as blocked. markAsBlocked takes the entity's
 * blueprint view, preferring its collision mesh, and copies the mesh's bounding box. Impassable
 * entities get the whole box blocked. Passable ones get two parts of the box blocked with a gap in
 * between. drawLine moves chosen box corners into world space through the shared static dummy
 * object and rasterizes the area between them onto the map.
 */
package com.threed.jpct.games.rpg.astar;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.BoundingBox;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.ArrayList;
import java.util.List;

public class Marker {

	/**
	 * Shared transform holder: setScale rebuilds it for each entity, and it is replaced if setting
	 * the scale throws.
	 */
	private static Object3D dummy = Object3D.createDummyObj();

	public static void markAsBlocked(MapProvider map, Entity entity,
			ViewManager viewMan) {
		ViewObject vob = viewMan.getBlueprint(entity.getViewName());
		if (vob != null) {

			if (vob.getCollisionMesh() != null) {
				vob = vob.getCollisionMesh();
			}

			// Copy of the mesh's bounding box, still in object space; drawLine applies the
			// entity's world transform later.
			BoundingBox obox = new BoundingBox(vob.getMesh().getBoundingBox());
			if (!entity.isPassable()) {
				drawLine(map, entity, vob, obox);
			} else {
				BoundingBox b1;
				BoundingBox b2;

				if (obox.isHorizontal()) {
					// Splits along X and leaves the range maxX/2-60 to maxX/2+60 unblocked. For
					// example, with minX -200 and maxX 200 it blocks -200..40 and 160..200.
					b1 = new BoundingBox(obox.getMinX(), obox.getMaxX() / 2f
							- 60, obox.getMinY(), obox.getMaxY(),
							obox.getMinZ(), obox.getMaxZ());
					b2 = new BoundingBox(obox.getMaxX() / 2f + 60, obox
							.getMaxX(), obox.getMinY(), obox.getMaxY(), obox
							.getMinZ(), obox.getMaxZ());
				} else {
					// Same split as above, but along Z, with the gap from maxZ/2-60 to maxZ/2+60.
					b1 = new BoundingBox(obox.getMinX(), obox.getMaxX(), obox
							.getMinY(), obox.getMaxY(), obox.getMinZ(), obox
							.getMaxZ()
							/ 2f - 60);
					b2 = new BoundingBox(obox.getMinX(), obox.getMaxX(), obox
							.getMinY(), obox.getMaxY(), obox.getMaxZ() / 2f
							+ 60, obox.getMaxZ());
				}
				drawLine(map, entity, vob, b1);
				drawLine(map, entity, vob, b2);
			}

		}
	}

	private static void drawLine(final MapProvider map, final Entity entity,
			ViewObject vob, BoundingBox obox) {
		final List<SimpleVector> list = new ArrayList<SimpleVector>();
		// Corner 0 to corner 1 is the main line, and corner 3 (list index 2) gives the offset to
		// the opposite edge.
		List<SimpleVector> orig = obox.getCorners();
		list.add(orig.get(0));
		list.add(orig.get(1));
		list.add(orig.get(3));
		list.add(orig.get(5));

		// If scaling fails, it recreates the dummy and retries once. On a second failure it
		// continues with whatever transform the dummy holds.
		try {
			setScale(entity, vob);
		} catch (Exception e) {
			Logger.log("Something went wrong with the scale ("
					+ dummy.getScale() + "/" + entity.getScale()
					+ "), trying to recover!");
			dummy = Object3D.createDummyObj();
			try {
				setScale(entity, vob);
			} catch (Exception e2) {
				Logger.log("Still no luck...ignoring this...", 1);
			}
		}

		Matrix wMat = dummy.getWorldTransformation();

		for (int i = 0; i < list.size(); i++) {
			SimpleVector tmp = list.get(i);
			// SimpleVector.matMul changes the vector itself, so the list entries become
			// world-space points.
			tmp.matMul(wMat);
		}

		Line2D l = new Line2D(list.get(0), list.get(1)) {

			private float addX = 0;

			private float addZ = 0;

			{
				// Offset from the line's start point to the third corner, so each plotted point
				// has a parallel counterpart on the far edge.
				addX = list.get(2).x - xs;
				addZ = list.get(2).z - zs;
			}

			// Inner line that fills the span between a point and its counterpart, so the whole
			// face is blocked, not just two edges.
			Line2D subLine = new Line2D(SimpleVector.ORIGIN, SimpleVector.ORIGIN) {

				@Override
				public void plot(float x, float z) {
					// Converts world coordinates to map cell indices before marking.
					map.markAsBlocked(map.getX(x), map.getZ(z));
				}
			};

			// Scratch vectors reused on every plot call instead of allocating per point.
			private SimpleVector tmp1 = SimpleVector.create();
			private SimpleVector tmp2 = SimpleVector.create();

			@Override
			public void plot(float x, float z) {
				map.markAsBlocked(map.getX(x), map.getZ(z));
				float ox = x + addX;
				float oz = z + addZ;
				map.markAsBlocked(map.getX(ox), map.getZ(oz));

				// Fill the span between this point and its offset counterpart
				tmp1.set(x, 0, z);
				tmp2.set(ox, 0, oz);
				subLine.set(tmp1, tmp2);
				subLine.draw();
			}
		};
		l.draw();
	}

	private static void setScale(Entity entity, ViewObject vob) {
		// Resets the scale to 1 first so the cleared transform is rebuilt from an unscaled state.
		dummy.setScale(1.0f);
		dummy.clearTranslation();
		dummy.clearRotation();
		dummy.getRotationMatrix().setTo(entity.getRotation());
		dummy.translate(entity.getPosition());
		dummy.setRotationPivot(vob.getRotationPivot());
		// A scale of zero or below falls back to 1, so 0 becomes 1 and 2.5 stays 2.5.
		dummy.setScale(!(entity.getScale() <= 0) ? entity.getScale() : 1);
	}
}
