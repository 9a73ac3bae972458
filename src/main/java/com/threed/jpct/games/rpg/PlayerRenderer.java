/*
 * Builds the player's weapon models once and then draws them each frame, with optional magic
 * sparks. createWeaponViews loads the weapon textures and meshes, fixes their orientation into the
 * mesh data, and registers each model as a named blueprint with the view manager. renderPlayer
 * asks the view manager to fill the reused visible list with views for the player's weapons,
 * processes each one, and hands it to processMagic when magic is positive. processMagic works only
 * in the scratch vector and matrix fields, which every call overwrites.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Animation;
import com.threed.jpct.Loader;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.views.ArrowView;
import com.threed.jpct.games.rpg.views.AxeView;
import com.threed.jpct.games.rpg.views.BowView;
import com.threed.jpct.games.rpg.views.ShieldView;
import com.threed.jpct.games.rpg.views.SwordView;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.transients.ParticleManager;

public class PlayerRenderer {

	/**
	 * Reused list that processEntities fills with the views of the player's weapons; its size is
	 * read right after that call.
	 */
	private FastList<ViewObject> visible = new FastList<ViewObject>();

	/**
	 * tmp holds the pivot, tmp2 the step along the blade, tmp3 the particle velocity and tmp4 the
	 * moving spark position.
	 */
	private SimpleVector tmp = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private SimpleVector tmp3 = new SimpleVector();
	private SimpleVector tmp4 = new SimpleVector();

	private Matrix tmpMat = new Matrix();

	/**
	 * magic does two jobs: any positive value turns sparks on, and its value also sets the
	 * particle life, capped at 5.
	 */
	public void renderPlayer(XWorld world, Player player, ViewManager vman, long magic) {
		vman.processEntities(player.getWeapons(), player, visible, null);

		int size = visible.size();
		for (int i = 0; i < size; i++) {
			ViewObject vo = visible.get(i);
			// Each view is processed with a zero argument and no extra context before any sparks
			// are added.
			vo.process(0, null, null);

			// Process magic effects
			if (magic > 0) {
				processMagic(world, vo, magic);
			}

		}

	}

	private void processMagic(XWorld world, ViewObject vo, long magic) {

		// The cast assumes the view shows a Weapon; views with no current entity get no sparks.
		Weapon weapon = (Weapon) vo.getCurrentEntity();
		if (weapon == null) {
			return;
		}

		if (weapon.getMagicColor() != null) {

			ParticleManager pm = world.getParticleManager();
			// Life is capped, so magic 3 gives 3 and magic 12 gives 5.
			int life = (int) Math.min(magic, 5);

			// Every spark gets the same fixed velocity, 0.5 units toward negative y.
			tmp3.set(0, -0.5f, 0);
			vo.getWorldTransformation(tmpMat);
			// The start point is the pivot in world space, moved along the weapon's negative Y
			// axis by 2.2 times its scale; scale 1 moves it 2.2 units.
			weapon.getRotation().getYAxis(tmp2).normalize(tmp2);
			tmp.set(vo.getRotationPivot());
			tmp4.set(tmp);
			tmp4.matMul(tmpMat);
			tmp2.scalarMul(weapon.getScale());
			tmp2.scalarMul(-2.2f);
			tmp4.add(tmp2);

			// Four steps along the blade, each with a 5% chance to spawn a spark, so each call
			// adds about 0.2 sparks per weapon.
			for (int i = 0; i < 4; i++) {
				if (Randomizer.random() < 0.05f) {
					pm.addParticle(tmp4, tmp3, tmp4.y + 1500, 1.0f, false, 200, 1, weapon.getMagicColor(),
							(int) life, "spark");
				}
				// The step is rescaled by a random factor near 1 at every pass, so spark spacing
				// drifts a little with each step.
				tmp2.scalarMul((Randomizer.random() - 0.5f) / 7 + 1.0f);
				tmp4.add(tmp2);
			}

		}

	}

	public void createWeaponViews(ViewManager vman) {

		ContentManager cman = ManagerProvider.getManager(ContentManager.class);

		// Textures are registered before any view uses them by name through setTexture.
		TextureManager.getInstance().addTexture("schwert7.jpg", cman.readTexture("schwert7.jpg"));
		TextureManager.getInstance().addTexture("axe.jpg", cman.readTexture("axe.jpg"));
		TextureManager.getInstance().addTexture("skin.jpg", cman.readTexture("skin.jpg"));
		TextureManager.getInstance().addTexture("wood1.jpg", cman.readTexture("wood1.jpg"));
		TextureManager.getInstance().addTexture("arrow.jpg", cman.readTexture("arrow.jpg"));

		TextureConfig config = new TextureConfig(true, false, true, true);
		// The shield image is stored under the key "shield1", which is the key setTexture uses
		// below.
		TextureManager.getInstance().addTexture("shield1", cman.readTexture("shield3.png", config));

		SwordView m3d = new SwordView(ManagerProvider.getManager(ContentManager.class).readViewObject("sword.3ds", 10,
						0.0f));
		m3d.compile();
		m3d.build();

		vman.addBlueprint("sword", m3d);

		AxeView m4d = new AxeView(ManagerProvider.getManager(ContentManager.class).readViewObject("axe.3ds", 15, 0.0f));
		m4d.setTexture("axe.jpg");
		m4d.build();
		// The rotation (-π about X and about -100° about Y) and the offset are baked into the mesh
		// and then cleared, so the object's own transform starts at identity.
		m4d.rotateX(-(float) Math.PI);
		m4d.rotateY(-1.7453294f);
		m4d.rotateMesh();
		m4d.translate(-1, -2, 0);
		m4d.translateMesh();
		m4d.clearTranslation();
		m4d.clearRotation();
		m4d.compile();
		m4d.build();

		// The pivot is read, moved up 4 units and written back, so the object actually uses the
		// new value.
		SimpleVector rotaxis = m4d.getRotationPivot();
		rotaxis.y += 4;
		m4d.setRotationPivot(rotaxis);

		vman.addBlueprint("meleeaxe", m4d);

		ShieldView m5d = new ShieldView(ManagerProvider.getManager(ContentManager.class).readViewObject("shield.obj",
						15, 0.0f));
		m5d.rotateZ(-(float) Math.PI);
		m5d.rotateMesh();
		m5d.clearRotation();
		m5d.compile();
		m5d.build();

		m5d.setTexture("shield1");
		vman.addBlueprint("shield", m5d);

		// Vertex optimization is off only while the three bow frames load and is turned back on
		// afterwards, so the meshes stay comparable for keyframing.
		Loader.setVertexOptimization(false);
		BowView m6da1 = new BowView(ManagerProvider.getManager(ContentManager.class).readViewObject("bow1.3ds", 5,
						(float) -0.5 * (float) Math.PI));
		BowView m6da2 = new BowView(ManagerProvider.getManager(ContentManager.class).readViewObject("bow2.3ds", 5,
						(float) -0.5 * (float) Math.PI));
		BowView m6da3 = new BowView(ManagerProvider.getManager(ContentManager.class).readViewObject("bow3.3ds", 5,
						(float) -0.5 * (float) Math.PI));
		Loader.setVertexOptimization(true);

		m6da1.calcNormals();
		m6da2.calcNormals();
		m6da3.calcNormals();

		/*
		 * Keyframed animation
		 */
		Animation an = new Animation(3);
		// The three bow meshes become the keyframes of the "firing" sequence on the first bow,
		// which then serves as the blueprint.
		an.createSubSequence("firing");
		an.addKeyFrame(m6da1.getMesh().cloneMesh(true));
		an.addKeyFrame(m6da2.getMesh().cloneMesh(true));
		an.addKeyFrame(m6da3.getMesh().cloneMesh(true));
		an.strip();

		m6da1.setAnimationSequence(an);
		m6da1.setRotationPivot(new SimpleVector(0, 0, 1));
		m6da1.rotateY(0.08f);
		m6da1.rotateMesh();
		m6da1.clearRotation();
		m6da1.compile();
		m6da1.build();

		vman.addBlueprint("bow", m6da1);

		ArrowView arrow = new ArrowView(ManagerProvider.getManager(ContentManager.class).readViewObject("arrow.3ds", 5,
						(float) -0.5 * (float) Math.PI));
		arrow.setTexture("arrow.jpg");
		// The offset is baked into the mesh with culling off, and the center is recomputed before
		// the quarter turn about Z is baked in.
		arrow.translate(-3.2f, 0, 12.45f);
		arrow.translateMesh();
		arrow.setCulling(false);
		arrow.clearTranslation();
		arrow.calcCenter();
		arrow.rotateZ((float) Math.PI * 0.5f);
		arrow.rotateMesh();
		arrow.clearRotation();

		arrow.compile();
		arrow.build();

		vman.addBlueprint("arrow", arrow);

	}

}
