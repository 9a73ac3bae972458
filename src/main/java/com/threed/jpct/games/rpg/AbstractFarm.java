/*
 * Runs a small pool of vultures. The static init loads the vulture texture and model once per
 * class. The constructor adds three inactive vultures. On each call to process, an idle vulture
 * may be placed on open ground ahead of the player. Base processing then runs, after which landed
 * vultures take off when the player or a visible monster comes close, or sometimes at random.
 * reset hides every entity and marks it inactive so the pool can be reused.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.astar.HeightMap;
import com.threed.jpct.games.rpg.entities.AnimatedEntity;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Vulture;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.AnimalView;
import com.threed.jpct.games.rpg.views.NpcView;
import com.threed.jpct.games.rpg.views.VultureView;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public abstract class AbstractFarm extends ComplexViewFactory<AnimatedEntity, AnimalView> {

	private Random rnd = new Random();

	private SimpleVector tmp = new SimpleVector();

	static {
		init();
	}

	/**
	 * Registers the vulture blueprint with the view manager and fills the pool; process only ever
	 * activates these three entities and never creates new ones.
	 */
	public AbstractFarm(ViewManager vm) {
		vm.addBlueprint("vulture", getBlueprint("vulture"));
		for (int i = 0; i < 3; i++) {
			Vulture vulture = new Vulture();
			vulture.setActive(false);
			addEntity(vulture);
		}
	}

	private static void init() {
		TextureManager tm = TextureManager.getInstance();
		TextureConfig tc = new TextureConfig(true, false, true, true);
		tm.addTexture("vulture", ManagerProvider.getManager(ContentManager.class).readTexture("vulture.jpg", tc));
		VultureView vulture = new VultureView(ManagerProvider.getManager(ContentManager.class).readViewObject("vulture.md2", 1.2f,
				0f));
		// The offset and the -π/2 yaw are each baked into the mesh and then cleared, so the view's
		// own translation and rotation start from zero.
		vulture.translate(0, -10, 0);
		vulture.translateMesh();
		vulture.clearTranslation();
		vulture.rotateY(-(float) Math.PI / 2);
		vulture.rotateMesh();
		vulture.clearRotation();
		vulture.setTexture("vulture");
		vulture.build();
		vulture.compile();
		put("vulture", vulture);
	}

	public void reset(PersistenceContext pcp) {
		ViewManager vm = pcp.getViewManager();
		List<AnimatedEntity> ents = entities.asList();
		Iterator<AnimatedEntity> it = ents.iterator();
		while (it.hasNext()) {
			AnimatedEntity ent = it.next();
			vm.hide(ent);
			ent.setActive(false);
		}
	}

	public void process(Player pl, AbstractLocation map, ViewManager vm, SmokeCloudManager scm, long elapsed, HeightMap hmap,
			AbstractMonsterLair ml) {
		// Clamping elapsed to at least 5 keeps the spawn chance at 0.002 × 5 = 0.01 or more per
		// call; with elapsed 20 the chance is 0.04.
		elapsed = Math.max(5, elapsed);

		float dElapsed = (float) elapsed;
		float prob = 0.002f;

		// When the roll passes, every inactive vulture in the list is placed, each at its own
		// random spot.
		if (rnd.nextFloat() < prob * dElapsed) {
			int size = entities.size();
			for (int i = 0; i < size; i++) {
				AnimatedEntity ent = entities.get(i);
				if (!ent.isActive() && ent instanceof Vulture) {
					// The spot is the player's z axis, turned by a random yaw in [-0.75, 0.75)
					// radians and scaled to 2910–2998 units (nextInt(89) gives 0–88), then moved
					// to the player's position. For example, 2950 units at +0.3 rad lands well
					// ahead of the player and slightly to one side.
					SimpleVector dir = pl.getRotation().getZAxis(tmp);
					dir.rotateY(rnd.nextFloat() * 1.5f - 0.75f);
					dir.scalarMul(rnd.nextInt(89) + 2910);
					dir.add(pl.getPosition());
					if (!hmap.isBlockedAt3D(dir.x, dir.z)) {
						float height = hmap.getRealHeight(dir.x, dir.z);
						// If the terrain height is above 100000 the vulture stays inactive and can
						// be tried again on a later spawn.
						if (height <= 100000f) {
							dir.y = height;
							ent.setPosition(dir);
							ent.setActive(true);
							ent.setAnimation(2);
							ent.getRotation().rotateY(rnd.nextFloat() * 6.3f);
							Logger.log("Placing vulture at " + dir);
						}
					}
				}
			}
		}

		super.process(pl, map, vm, scm, elapsed);

		int size = entities.size();
		for (int i = 0; i < size; i++) {
			AnimatedEntity ent = entities.get(i);
			if (ent.isActive() && ent instanceof Vulture) {
				// An active vulture that has no view after base processing is made inactive, which
				// returns it to the pool.
				if (ent.getView() == null) {
					ent.setActive(false);
					Logger.log("Disabling vulture");
				} else {
					Vulture vulture = (Vulture) ent;
					if (!vulture.isFlying()) {
						float dist = pl.getPosition().distance(ent.getPosition());
						// The disturb radius is random on each call, 801–1000 units. Between that
						// radius and 2500 units the bird takes off on its own with chance 0.0002 ×
						// elapsed, for example 0.004 when elapsed is 20.
						if (dist < 1000 - rnd.nextInt(200)) {
							vulture.setFlying();
							map.getSoundManager().play(55, ent, pl, 0.7f, 500f, false, false);
							Logger.log("Player disturbed vulture!");
						} else if (dist < 2500f) {
							if (rnd.nextFloat() < 0.0002f * dElapsed) {
								vulture.setFlying();
								map.getSoundManager().play(55, ent, pl, 0.7f, 500f, false, false);
								Logger.log("Nobody disturbed vulture!");
							}
						}
						// If the bird is still on the ground, the first visible monster within 400
						// units makes it take off; break stops the scan there, so the sound plays
						// only once.
						if (!vulture.isFlying()) {
							FastList<NpcView> npcs = ml.getVisible();
							int nsize = npcs.size();
							for (int n = 0; n < nsize; n++) {
								NpcView view = npcs.get(n);
								Entity mon = view.getCurrentEntity();
								if (mon != null) {
									dist = mon.getPosition().distance(ent.getPosition());
									if (dist < 400f) {
										vulture.setFlying();
										map.getSoundManager().play(55, ent, pl, 0.7f, 500f, false, false);
										Logger.log("Npc disturbed vulture!");
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
