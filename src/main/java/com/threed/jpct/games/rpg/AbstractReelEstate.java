/*
 * Registers textures once and builds one shared view blueprint per building or decoration kind,
 * storing each through put under one or more view names so that all entities with that name draw
 * the same compiled mesh. Subclasses decide where deployables go through the abstract placement
 * hooks, and sort reorders the placed entities spatially. enterNearestBuilding checks the
 * currently visible views for a building whose door the player stands in front of. attachPosts
 * adds a Post and a PostSign to each shop or tavern entity. persist and restore save the NPCs
 * attached to buildings and reattach them by matching position and source.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.GraveYardPart;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.entities.Post;
import com.threed.jpct.games.rpg.entities.PostSign;
import com.threed.jpct.games.rpg.entities.UniqueEntityCode;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.Persistor;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.texture.MiscTextures;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.texture.TextureHelper;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.TextureUtils;
import com.threed.jpct.games.rpg.util.UniquePoint;
import com.threed.jpct.games.rpg.views.DeployableView;
import com.threed.jpct.games.rpg.views.FemaleStatueView;
import com.threed.jpct.games.rpg.views.FountainView;
import com.threed.jpct.games.rpg.views.HouseView;
import com.threed.jpct.games.rpg.views.HousingView;
import com.threed.jpct.games.rpg.views.LargeRockView;
import com.threed.jpct.games.rpg.views.MonasteryView;
import com.threed.jpct.games.rpg.views.OuthouseView;
import com.threed.jpct.games.rpg.views.SkullView;
import com.threed.jpct.games.rpg.views.StatueView;
import com.threed.jpct.games.rpg.views.StoneSlabView;
import com.threed.jpct.games.rpg.views.TentView;
import com.threed.jpct.games.rpg.views.TowerRuinView;
import com.threed.jpct.games.rpg.views.TowerView;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.WaterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractReelEstate extends ComplexViewFactory<Deployable, DeployableView> implements Persistable {

	/**
	 * Scratch vectors and matrix reused by enterNearestBuilding and attachPosts to avoid per-call
	 * allocation. Both methods overwrite them, so their contents are only meaningful within a
	 * single call.
	 */
	private SimpleVector tmpVec0 = new SimpleVector();
	private SimpleVector tmpVec1 = new SimpleVector();
	private Matrix tmpMat = new Matrix();

	static {

		// Runs once when the class loads. Textures are registered first because later setTexture
		// calls and the TextureManager ID lookups find them by the registered name.
		ContentManager contentMan = ManagerProvider.getManager(ContentManager.class);
		// The two configurations differ only in their first constructor flag. conf is used for the
		// monastery, post metal, tent and sign textures, and conf0 for most of the others.
		TextureConfig conf = new TextureConfig(true, false, true, true);
		TextureConfig conf0 = new TextureConfig(false, false, true, true);
		// The registered key is not always the file name, for example "silver_d.jpg" holds
		// postmetal.png. setTexture calls below use the key, not the file.
		TextureUtils.add("house2.jpg", contentMan.readTexture("house2.jpg"));
		TextureUtils.add("smoke", contentMan.readTexture("smoke.jpg"));
		TextureUtils.add("ruin", MiscTextures.STONES);
		TextureUtils.add("granite", contentMan.readTexture("granite.png"));
		TextureUtils.add("monastery", contentMan.readTexture("monastery.jpg", conf));
		TextureUtils.add("hut", contentMan.readTexture(TextureHelper.hq("hut_small.png"), conf0));
		TextureUtils.add("smallhut", contentMan.readTexture(TextureHelper.hq("monks_hut.jpg"), conf0));
		TextureUtils.add("well", contentMan.readTexture("well.jpg", conf0));
		TextureUtils.add("tower", contentMan.readTexture("tower.png", conf0));
		TextureUtils.add("towerruin", contentMan.readTexture("towerruin.png", conf0));
		TextureUtils.add("fountain", contentMan.readTexture("fountain.jpg", conf0));
		TextureUtils.add("firewood", contentMan.readTexture("firewood.jpg", conf0));
		TextureUtils.add("stump", contentMan.readTexture("stump_low.png", conf0));
		TextureUtils.add("obelisk", contentMan.readTexture("obelisk.jpg", conf0));
		TextureUtils.add("silver_d.jpg", contentMan.readTexture("postmetal.png", conf));
		TextureUtils.add("skull", contentMan.readTexture("skull.png", conf0));
		TextureUtils.add("stoneslab", contentMan.readTexture("sandstone.png", conf0));
		TextureUtils.add("statue", contentMan.readTexture("statue.png", conf0));
		TextureUtils.add("femalestatue", contentMan.readTexture("FireBringer.jpg", conf0));
		TextureUtils.add("femalestatue_env", contentMan.readTexture("FireBringer_env.jpg", conf0));
		TextureUtils.add("water", contentMan.readTexture("water.png", conf0));
		TextureUtils.add("waternormals", contentMan.readTexture("waternormals.jpg", conf0));
		TextureUtils.add("outhouse", contentMan.readTexture("privy.jpg", conf0));
		TextureUtils.add("signpost", contentMan.readTexture("signpost.png", conf0));
		TextureUtils.add("tentgreen.png", contentMan.readTexture("tent.png", conf));
		TextureUtils.add("wood.jpg", contentMan.readTexture("tentwood.jpg", conf0));
		TextureUtils.add("woodgr2.jpg", contentMan.readTexture("sign.png", conf));

		// The translate, translateMesh, clearTranslation sequence bakes the offset into the mesh
		// and then zeroes the object translation. Entity placement therefore starts from the
		// shifted geometry with a clean transform. The same idiom recurs for most views below.
		HouseView buildingBlueprint = new HouseView(contentMan.readViewObject("house.obj", 3.00f, (float) -Math.PI / 2f));
		buildingBlueprint.translate(0, -1f, 0);
		buildingBlueprint.translateMesh();
		buildingBlueprint.clearTranslation();
		buildingBlueprint.build();
		buildingBlueprint.compile();
		// The chimney coordinates are passed as they are and are taken in the blueprint's own
		// space after the offset has been baked in.
		buildingBlueprint.setChimney(-135, -610, 10);
		buildingBlueprint.setTexture("house2.jpg");

		// One instance is registered under three names, so house1, tavern and largeshop share
		// geometry, texture and chimney setup. A change to this view affects all three.
		put("house1", buildingBlueprint);
		put("tavern", buildingBlueprint);
		put("largeshop", buildingBlueprint);

		// This variable is reassigned at the monks_hut view. That is harmless because the hut
		// instance has already been stored under hut, inn and shop.
		DeployableView buildingView = new HousingView(contentMan.readViewObject("hut01.obj", 4.00f, (float) -Math.PI));
		buildingView.translate(0, -5, 0);
		buildingView.translateMesh();
		buildingView.clearTranslation();

		buildingView.build();
		buildingView.compile();
		buildingView.setTexture("hut");

		put("hut", buildingView);
		put("inn", buildingView);
		put("shop", buildingView);

		buildingView = new HousingView(contentMan.readViewObject("monks_hut.obj", 4.00f, (float) -Math.PI));
		buildingView.translate(0, -5, 0);
		buildingView.translateMesh();
		buildingView.clearTranslation();

		buildingView.build();
		buildingView.compile();
		buildingView.setTexture("smallhut");

		put("smallhut", buildingView);
		put("smallshop", buildingView);

		DeployableView ruinView = new DeployableView(contentMan.readViewObject("ruin.3ds", 200, (float) (-Math.PI / 2.0)));
		ruinView.build();
		ruinView.compile();
		ruinView.setTexture("ruin");
		put("ruin", ruinView);

		DeployableView wellView = new DeployableView(contentMan.readViewObject("well.obj", 60, (float) -Math.PI));
		wellView.build();
		wellView.compile();
		wellView.setTexture("well");
		put("well", wellView);

		// The large offset is baked into the mesh before texture tiling and build, so tiling works
		// on the final geometry.
		LargeRockView rockView = new LargeRockView(contentMan.readViewObject("rockl.obj", 200, (float) -Math.PI));
		rockView.translate(680, 1400, 210);
		rockView.translateMesh();
		rockView.clearTranslation();
		TextureUtils.tileTexture(rockView, 3.00f);
		rockView.build();
		rockView.compile();
		rockView.setTexture("fountain");
		put("largerock", rockView);

		FountainView fountainView = new FountainView(contentMan.readViewObject("Fountain.3ds", 7f, (float) -Math.PI / 2));
		fountainView.translate(0, -180, 0);
		fountainView.translateMesh();
		fountainView.clearTranslation();
		fountainView.build();
		fountainView.compile();
		fountainView.setTexture("fountain");
		put("fountain", fountainView);

		// Water uses two texture layers: the base water texture and waternormals added as a second
		// layer. The combined TextureInfo is applied to the view in place of a single texture
		// name.
		TextureInfo ti = new TextureInfo(TextureManager.getInstance().getTextureID("water"));
		ti.add(TextureManager.getInstance().getTextureID("waternormals"), 2);
		WaterView waterView = new WaterView(contentMan.readViewObject("Water.obj", 7.50f, (float) -Math.PI / 2));
		waterView.translate(0, -190, 0);
		waterView.translateMesh();
		waterView.clearTranslation();
		waterView.build();
		waterView.compile();
		waterView.setTexture(ti);
		put("water", waterView);

		DeployableView towerView = new TowerView(contentMan.readViewObject("tower.obj", 120, (float) -Math.PI));
		towerView.build();
		towerView.compile();
		towerView.setTexture("tower");
		put("tower", towerView);

		DeployableView towerRuinView = new TowerRuinView(contentMan.readViewObject("towerruin.obj", 70, (float) -Math.PI / 2));
		towerRuinView.build();
		towerRuinView.compile();
		towerRuinView.setTexture("towerruin");
		put("towerruin", towerRuinView);

		DeployableView smallRuinView = new DeployableView(contentMan.readViewObject("smallruin.3ds", 200f, (float) -Math.PI / 2));
		smallRuinView.build();
		smallRuinView.compile();
		smallRuinView.setTexture("ruin");
		put("smallruin", smallRuinView);

		DeployableView cryptView = new DeployableView(contentMan.readViewObject("crypt.3ds", 80f, (float) -Math.PI / 2));
		cryptView.translate(0, -55, 0);
		cryptView.translateMesh();
		cryptView.clearTranslation();
		cryptView.build();
		cryptView.compile();
		cryptView.setTexture("granite");
		put("crypt", cryptView);

		DeployableView tombStone1View = new DeployableView(contentMan.readViewObject("tombstone1.3ds", 30f, (float) -Math.PI / 2));
		tombStone1View.translate(0, -30, 0);
		tombStone1View.translateMesh();
		tombStone1View.clearTranslation();
		tombStone1View.build();
		tombStone1View.compile();
		tombStone1View.setTexture("granite");
		put("tombstone1", tombStone1View);

		DeployableView tombStone2View = new DeployableView(contentMan.readViewObject("tombstone2.3ds", 50f, (float) -Math.PI / 2));
		tombStone2View.translate(0, -10, 0);
		tombStone2View.translateMesh();
		tombStone2View.clearTranslation();
		tombStone2View.build();
		tombStone2View.compile();
		tombStone2View.setTexture("granite");
		put("tombstone2", tombStone2View);

		DeployableView outhouseView = new OuthouseView(contentMan.readViewObject("privy.3ds", 1.1f, (float) -Math.PI / 2));
		outhouseView.translate(0, -9, 0);
		outhouseView.translateMesh();
		outhouseView.clearTranslation();
		outhouseView.build();
		outhouseView.compile();
		outhouseView.setTexture("outhouse");
		put("outhouse", outhouseView);

		DeployableView stonePileView = new DeployableView(contentMan.readViewObject("stonepile.obj", 15, (float) -Math.PI));
		stonePileView.build();
		stonePileView.compile();
		stonePileView.setTexture("fountain");
		put("stonepile", stonePileView);

		DeployableView woodPileView = new DeployableView(contentMan.readViewObject("Firewood.obj", 1.3f, (float) -Math.PI));
		woodPileView.build();
		woodPileView.compile();
		woodPileView.setTexture("firewood");
		put("woodpile", woodPileView);

		// The signpost is loaded with no rotation and then turned upright by rotateX. rotateMesh
		// plus clearRotation bakes the turn so the entity rotation set later starts from identity.
		// The rotation is baked before the translation, so the -135 shift is along the
		// already-rotated axes.
		DeployableView signpostView = new DeployableView(contentMan.readViewObject("signpost.3ds", 40.3f, 0));
		signpostView.rotateX((float) -Math.PI / 2f);
		signpostView.rotateMesh();
		signpostView.clearRotation();
		signpostView.translate(0, -135, 0);
		signpostView.translateMesh();
		signpostView.clearTranslation();
		signpostView.build();
		signpostView.compile();
		signpostView.setTexture("signpost");
		put("signpost", signpostView);

		DeployableView stumpView = new DeployableView(contentMan.readViewObject("stump.3ds", 14f, 0));
		stumpView.rotateX((float) -Math.PI / 2f);
		stumpView.rotateMesh();
		stumpView.clearRotation();
		stumpView.translate(0, -20, 0);
		stumpView.translateMesh();
		stumpView.clearTranslation();
		stumpView.build();
		stumpView.compile();
		stumpView.setTexture("stump");
		put("stump", stumpView);

		DeployableView obeliskView = new DeployableView(contentMan.readViewObject("obelisk.obj", 7f, (float) -Math.PI));
		obeliskView.build();
		obeliskView.compile();
		obeliskView.setTexture("obelisk");
		put("obelisk", obeliskView);

		// No texture is set on the tent here, unlike the other views.
		TentView tentView = new TentView(contentMan.readViewObject("tent.obj", 80.00f, (float) -Math.PI));
		tentView.build();
		tentView.compile();
		put("tent", tentView);

		DeployableView postView = new DeployableView(contentMan.readViewObject("toppost.obj", 20.00f, (float) -Math.PI / 2));
		// The spherical texture wrap is calculated before build, so the built and compiled post
		// carries those coordinates.
		postView.calcTextureWrapSpherical();
		postView.build();
		postView.compile();
		postView.setTexture("silver_d.jpg");
		put("post", postView);

		DeployableView postSignView = new DeployableView(contentMan.readViewObject("sign.obj", 20.00f, (float) -Math.PI / 2));
		postSignView.build();
		postSignView.compile();
		postSignView.setTexture("woodgr2.jpg");

		// In jPCT, element 2 of the bounding box is the minimum y. The sign's pivot is moved to
		// its extreme y, and the same pivot is given to the post, so both rotate about one shared
		// point.
		SimpleVector pivot = postSignView.getRotationPivot();
		pivot.y = postSignView.getMesh().getBoundingBox()[2];
		postSignView.setRotationPivot(pivot);
		postView.setRotationPivot(pivot);

		put("postsign", postSignView);

		SkullView skullView = new SkullView(contentMan.readViewObject("skull.obj", 2.00f, (float) -Math.PI / 2));
		skullView.build();
		skullView.compile();
		skullView.setTexture("skull");
		put("skull", skullView);

		StoneSlabView stoneSlabView = new StoneSlabView(contentMan.readViewObject("sandstone.obj", 2f, 0));
		stoneSlabView.translate(0, -7.5f, 0);
		stoneSlabView.translateMesh();
		stoneSlabView.clearTranslation();
		stoneSlabView.build();
		stoneSlabView.compile();
		stoneSlabView.setTexture("stoneslab");
		put("stoneslab", stoneSlabView);

		StatueView statueView = new StatueView(contentMan.readViewObject("statue.obj", 10f, (float) -Math.PI));
		statueView.translate(0, -140, 0);
		statueView.translateMesh();
		statueView.clearTranslation();
		statueView.build();
		statueView.compile();
		statueView.setTexture("statue");
		put("statue", statueView);

		FemaleStatueView fStatueView = new FemaleStatueView(contentMan.readViewObject("FireBringer.obj", 2.2f, 0));
		fStatueView.rotateX((float) -Math.PI / 2f);
		fStatueView.rotateMesh();
		fStatueView.clearRotation();
		// calcCenter and the negated x and z center move the statue so its horizontal center sits
		// on the origin. The y shift is a fixed -110 instead. Because the rotation was baked
		// earlier, the center is measured on the upright mesh.
		fStatueView.calcCenter();
		fStatueView.translate(-fStatueView.getCenter().x, -110, -fStatueView.getCenter().z);
		fStatueView.translateMesh();
		fStatueView.clearTranslation();
		fStatueView.build();
		fStatueView.compile();

		// ti is reused for the statue: its base texture plus an environment layer added as the
		// second layer.
		ti = new TextureInfo(TextureManager.getInstance().getTextureID("femalestatue"));
		ti.add(TextureManager.getInstance().getTextureID("femalestatue_env"), 1);
		fStatueView.setTexture(ti);
		put("femalestatue", fStatueView);

		// The monastery is made of two separate meshes. Both receive the same baked -40 y offset
		// so they stay aligned inside MonasteryView.
		ViewObject blueprintBlack = contentMan.readViewObject("monastery_b.obj", 7.50f, (float) -Math.PI / 2);
		ViewObject blueprintWhite = contentMan.readViewObject("monastery_w.obj", 7.50f, (float) -Math.PI / 2);
		blueprintBlack.translate(0, -40, 0);
		blueprintBlack.translateMesh();
		blueprintBlack.clearTranslation();
		blueprintWhite.translate(0, -40, 0);
		blueprintWhite.translateMesh();
		blueprintWhite.clearTranslation();

		MonasteryView monasteryView = new MonasteryView(blueprintBlack, blueprintWhite);
		monasteryView.build();
		monasteryView.compile();
		monasteryView.setTexture("monastery");
		put("monastery", monasteryView);

	}

	/**
	 * Reorders the entity list in place through SpatialSorter with the parameter 16 and logs the
	 * elapsed milliseconds.
	 */
	public void sort() {
		long start = System.currentTimeMillis();
		SpatialSorter.reSort(getEntities(), 16);
		Logger.log("Sorted entities in " + (System.currentTimeMillis() - start) + "ms!");
	}

	/**
	 * Placement hooks that each concrete estate implements to put entities of the given type at
	 * the supplied points.
	 */
	public abstract void placeRuins(Placer placer, UniquePoint[] points, Class<? extends Deployable> ruinType);

	public abstract void placeDecorations(Placer placer, UniquePoint[] points, Class<? extends Deployable> ruinType);

	public abstract void placeTombStones(Placer placer, UniquePoint[] points, Class<? extends GraveYardPart> partType);

	public abstract void placeDeployables(Placer placer, Class<? extends Deployable> type, String viewName, UniquePoint[] points);

	/**
	 * Empty by default; subclasses may override it to add shadows.
	 */
	public void createShadows(Placer placer) {
	}

	/**
	 * Returns null at once for a scripted player. Otherwise it walks the visible views and returns
	 * the first entity, in visible-list order, whose door test passes. A door distance of zero or
	 * less marks an entity as having no door. The test needs three things: the horizontal distance
	 * from the player to the view center is within the door distance, the player's offset lies on
	 * the door side in the view's local x, and the angle between the entity's z axis and that
	 * offset is within the entity's min and max angle.
	 */
	public Deployable enterNearestBuilding(Player player) {

		if (player.isScripted()) {
			return null;
		}

		DeployableView view;
		Deployable depl;

		FastList<DeployableView> visibleViews = getVisible();
		int size = visibleViews.size();

		for (int i = 0; i < size; i++) {
			view = visibleViews.get(i);
			if (view.getCurrentEntity() != null) {
				depl = (Deployable) view.getCurrentEntity();
				if (depl.getDoorDistance() <= 0) {
					continue;
				}
				tmpVec0.set(player.getPosition());
				tmpVec0.sub(view.getTransformedCenter(tmpVec1));
				// Zeroing y makes the range check horizontal only, so a player above or below the
				// door still counts if close on the ground plane.
				tmpVec0.y = 0;
				if (tmpVec0.length() <= depl.getDoorDistance()) {
					// dir and tmpVec1 refer to the same vector. The angle must therefore be taken
					// before the set two lines later overwrites the z axis with the player offset.
					// After that point dir holds the offset, not the axis.
					SimpleVector dir = tmpVec1 = depl.getRotation().getZAxis();
					float a = dir.calcAngle(tmpVec0);
					// Multiplying the offset by the inverse rotation expresses it in the view's
					// unrotated frame. Its local x then tells which side of the building the
					// player stands on.
					tmpMat = view.getRotationMatrix().invert3x3(tmpMat);
					tmpVec1.set(tmpVec0);
					dir.matMul(tmpMat);
					// Passes when the door side and the local x share a sign. For example, a door
					// side of -1 and a local x of -50 give 50 > 0, while a local x of 0 always
					// fails.
					if (depl.getDoorSide() * dir.x > 0) {
						if ((a >= depl.getMinAngle()) && (a <= depl.getMaxAngle())) {
							return depl;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * A throwaway instance of type is created only to ask whether the type is a shop or a tavern.
	 * The type therefore needs a usable no-argument constructor, and any creation failure is
	 * rethrown as a RuntimeException. Types that are neither a shop nor a tavern get no posts.
	 */
	public void attachPosts(Class<? extends Deployable> type) {
		Deployable proto = null;
		try {
			proto = (Deployable) type.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to create instance of " + type, e);
		}

		if (!proto.isShop() && !proto.isTavern()) {
			return;
		}

		FastList<Deployable> buildings = getEntities(type);
		int size = buildings.size();
		Deployable entity;

		for (int i = 0; i < size; i++) {
			entity = buildings.get(i);
			ViewObject blueprint = getBlueprint(entity.getViewName());
			Post post = new Post();
			post.setRotation(entity.getRotation().cloneMatrix());
			post.setPosition(new SimpleVector(entity.getPosition()));
			// The post starts at the building position plus the blueprint center in x and z only,
			// with the building's rotation copied.
			SimpleVector buildingCenter = new SimpleVector(blueprint.getCenter());
			buildingCenter.y = 0;
			post.translate(buildingCenter);
			// The far placement is used for non-shop types and for largeshop, except for any
			// entity whose view is named inn. For example, tavern takes the far placement, while
			// inn and a plain shop take the near one. In jPCT negative y points up, so -180 lifts
			// the post higher than -140.
			if ((!proto.isShop() || entity.getViewName().equalsIgnoreCase("largeshop")) && !entity.getViewName().equalsIgnoreCase("inn")) {
				// The getZAxis and getXAxis overloads fill the passed scratch vector and return
				// it, and the result is stored back into the field.
				tmpVec0 = entity.getRotation().getZAxis(tmpVec0);
				tmpVec0.scalarMul(350);
				tmpVec1 = entity.getRotation().getXAxis(tmpVec1);
				tmpVec1.scalarMul(10);

				post.translate(0, -180, 0);
				post.translate(tmpVec0);
				post.translate(tmpVec1);
				post.getRotation().rotateY((float) -Math.PI / 2.0f);
			} else {
				tmpVec0 = entity.getRotation().getZAxis(tmpVec0);
				tmpVec0.scalarMul(180);
				tmpVec1 = entity.getRotation().getXAxis(tmpVec1);
				tmpVec1.scalarMul(30);

				post.translate(0, -140, 0);
				post.translate(tmpVec0);
				post.translate(tmpVec1);
				post.getRotation().rotateY((float) -Math.PI / 2.0f);
			}
			// The sign copies the post's final rotation and position, so it must be created after
			// all post translations and the y rotation. Setting both masters ties the post and
			// sign to their building.
			addEntity(post);

			PostSign postSign = new PostSign();
			postSign.setRotation(post.getRotation().cloneMatrix());
			postSign.setPosition(new SimpleVector(post.getPosition()));
			addEntity(postSign);

			post.setMaster(entity);
			postSign.setMaster(entity);

		}

	}

	/**
	 * @see com.threed.jpct.games.rpg.persistence.Persistable#persist(com.threed.jpct.games.rpg.persistence.PersistorStream)
	 */
	public void persist(PersistorStream out) throws Exception {
		// Only deployables that carry an NPC are written. Each one writes its position and source,
		// followed by its NPC. restore reads these in exactly this order, so the two must change
		// together.
		List<Deployable> entities = this.entities.asList();
		List<Deployable> buildings = new ArrayList<Deployable>();

		for (Deployable dep : entities) {
			if (dep.getNpc() != null) {
				buildings.add(dep);
			}
		}

		int size = buildings.size();
		out.write(size);
		Deployable dep;

		for (Iterator<Deployable> iter = buildings.iterator(); iter.hasNext();) {
			dep = iter.next();
			Logger.log("Processing building @ " + dep.getPosition());
			out.write(dep.getPosition());
			out.write(dep.getSource());
			Persistor.persistNext(dep.getNpc(), out);
		}

	}

	/**
	 * @see com.threed.jpct.games.rpg.persistence.Persistable#getPersistableChildren()
	 */
	public List<Persistable> getPersistableChildren() {
		// No child persistables are reported, because persist writes the building NPCs itself.
		return null;
	}

	/**
	 * @see com.threed.jpct.games.rpg.persistence.Persistable#restore(com.threed.jpct.games.rpg.persistence.RestorerStream, com.threed.jpct.games.rpg.persistence.PersistenceContext)
	 */
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {

		// The name entry is skipped before the count is read. The stream must be positioned at
		// this object's record.
		in.skipName();

		int size = in.readInt();
		// The entity count is taken once before the loop. restore only swaps NPCs and never adds
		// entities.
		int bSize = entities.size();
		Logger.log("Processing buildings...");

		for (int i = 0; i < size; i++) {
			SimpleVector position = in.readVector();
			int source = in.readInt();
			// The NPC is read before the matching search, so the stream stays aligned even when no
			// building matches and the restored NPC is discarded.
			Npc npc = (Npc) Restorer.restoreNext(in, context);

			// A building is matched by a code built from the saved position and source, compared
			// with the code of each current entity. The first equal entity wins, and the inner
			// loop stops there.
			UniqueEntityCode code = new UniqueEntityCode(position, source);

			for (int j = 0; j < bSize; j++) {
				Deployable dep = entities.get(j);
				if (!new UniqueEntityCode(dep).equals(code)) {
					continue;
				}
				Logger.log("Replacing npc named '" + npc.getName() + "' from save file!");
				// An existing NPC is unregistered and hidden, and its display names are carried
				// over to the restored NPC before the replacement takes its place.
				if (dep.getNpc() != null) {
					dep.getNpc().unregister();
					npc.setDisplayNames(dep.getNpc().getDisplayNames());
					context.getViewManager().hide(dep.getNpc());
				}
				dep.setNpc(npc);
				break;
			}
		}

	}

}
