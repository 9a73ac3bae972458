/*
 * Human NPC that takes its color index and flip from its view name at registration. It turns off
 * culling for flipped views. When a weapon or arrow hit reaches it, it flees and bleeds.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.character.DamageDealer;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Human extends Npc {

	public Human() {
		super("human");

		// Entity setup
		adapter = AnimationAdapter.createHumanAdapter();
		setMaxDistance(4500);
		setCollisionDistance(2000);
		setTransparency(-1);
		setFadeable(true);
	}
	
	/**
	 * Constructor for subclasses to specify the model name.
	 */
	public Human(String model) {
		// Sets only the model; the distance, collision, fading and adapter setup of the
		// no-argument constructor is left to the subclass.
		super(model);
	}

	@Override
	public void attachView(ViewObject view) {
		super.attachView(view);
		if (view != null) {
			if (isFlipped()) {
				view.setCulling(false);
			} else {
				view.setCulling(true);
			}
		}
	}

	@Override
	public void register(String viewName) {
		super.register(viewName);
		// hashCode can be negative, so colorIndex lies in -63..63.
		colorIndex = (ColorIndexModifier.getModifiedName(viewName) + getViewName()).hashCode() % 64;
		// Needs a view name of at least two chars; for example "ab" gives 97+98=195, which is odd,
		// so the view is not flipped.
		flipped = ((viewName.charAt(0) + viewName.charAt(1)) & 1) == 0;
	}

	@Override
	public void process(BroadcastEvent event, Player player) {
		if (!isVisible()) {
			return;
		}

		Integer type = event.getType();
		if (type == BroadcastEvent.HIT_BY_WEAPON || type == BroadcastEvent.HIT_BY_ARROW) {

			ViewObject view = getView();
			if (view != null) {
				if (view.wasTargetOfLastCollision() || event.getTarget() == this) {

					// A first hit starts an escape with no pause; a hit while already escaping
					// only switches escape mode on.
					if (!isEscaping()) {
						hasToEscape = true;
						setPause(0);
					} else {
						setEscapeMode(true);
						Logger.log("Entity is already escaping!");
					}

					DamageDealer.humanHit(this);
					// The bleeding source is this entity for a weapon hit and the event's entity
					// for an arrow hit.
					bleed(this, type == BroadcastEvent.HIT_BY_WEAPON ? this : event.getEntity(), -1);
				}
			}
		}
	}

}
