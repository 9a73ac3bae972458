/*
 * Drives a view from its current animated entity on each call. It animates the mesh, copies the
 * entity's position, rotation and scale, then places and animates the attached child views.
 * Entities that are not AnimatedEntity leave the view as it was.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Animation;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.AnimatedEntity;
import com.threed.jpct.games.rpg.entities.AttachableEntity;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

import java.util.List;

public class AnimatedView extends ViewObject {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Scratch vector that first holds the distance to the center, then is reused to copy the
	 * rotation pivot onto children.
	 */
	private SimpleVector tmp1 = new SimpleVector();
	private int cnt = 0;

	public AnimatedView(Object3D obj) {
		super(obj, false);
	}

	@Override
	public void process(long tm, SmokeCloudManager scm, SimpleVector center) {
		Entity entity = getCurrentEntity();
		if (entity instanceof AnimatedEntity) {
			AnimatedEntity ae = (AnimatedEntity) entity;
			boolean anis = false;
			if (!ae.isResting()) {
				// tmp1 ends up as the center minus this view's translation, and its length is the
				// view's distance from the center.
				tmp1 = getTranslation(tmp1);
				tmp1.scalarMul(-1f);
				tmp1.add(center);

				// Distant views are animated only on every other call
				if ((++cnt & 1) == 1 || tmp1.length() < 2000) {
					animate(ae.getAnimationIndex(), ae.getAnimation());
					anis = true;
				}
			}

			// The translation is cleared first so the position is set outright instead of being
			// added to the previous one.
			clearTranslation();
			translate(entity.getPosition());
			// The scale is set back to 1 before the matrix is overwritten and reapplied
			// afterwards, so the full entity scale lands on the new matrix. At scale 1 both steps
			// are skipped.
			if (entity.getScale() != 1f) {
				setScale(1f);
			}
			getRotationMatrix().setTo(entity.getRotation());

			if (entity.getScale() != 1f) {
				setScale(entity.getScale());
			}

			enableLazyTransformations();

			if (entity.hasChildren()) {
				List<AttachableEntity> children = entity.getChildEntities();
				for (int i = 0; i < children.size(); i++) {
					AttachableEntity cae = children.get(i);
					ViewObject cvo = cae.getView();
					if (cvo != null) {
						// A child is only animated on calls where the parent was, so the two stay
						// in step.
						if (anis && cvo.getAnimationSequence() != null) {
							Animation ani = cvo.getAnimationSequence();
							int anim = ae.getChildAnimation();
							// A child whose sequence count is below the requested animation is
							// deactivated and hidden instead, for example 3 sequences with
							// animation 5.
							if (ani.getSequenceCount() >= anim) {
								cvo.animate(ae.getAnimationIndex(), anim);
							} else {
								cae.setActive(false);
								cvo.setVisibility(false);
							}
						}
						
						cvo.clearTranslation();
						cvo.translate(entity.getPosition());
						cvo.getRotationMatrix().setTo(entity.getRotation());
						// The child gets the parent's pivot, so it rotates around the same point.
						tmp1.set(getRotationPivot());
						cvo.setRotationPivot(tmp1);
						cvo.enableLazyTransformations();
					}
				}
			}
		}
	}
}
