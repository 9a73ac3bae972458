/*
 * Builds the dungeon scenery models and registers them with a ViewManager as named blueprints.
 * addBluePrints loads and prepares the prop models, then takes the thirteen generated tiles from
 * getBuildingBlocks and registers each by its array index. Each tile is assembled from flat quads
 * made by addVerticalPolygon and addHorizontalPolygon. These split a quad into a tessellation by
 * tessellation grid of triangle pairs, using three shared static scratch vectors, and one of the
 * set*Textures helpers then textures and scales the result. The torch flame is kept in a static
 * field, so getFireViewMaster returns null until addBluePrints has run.
 */
package com.threed.jpct.games.rpg.views.dungeon;

import com.threed.jpct.GenericVertexController;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.views.SharedViews;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.ArrayList;
import java.util.List;

public class DungeonKeeper {

	/**
	 * Number of cells along each edge of a generated quad. Every quad call in this file yields 4*4
	 * cells of two triangles, which is 32 triangles, and the Object3D capacities below are written
	 * as multiples of tessellation*tessellation.
	 */
	private static int tessellation = 4;

	/**
	 * Shared by the polygon helpers for every triangle corner they emit, so those helpers hold
	 * common state and must not run at the same time.
	 */
	private static SimpleVector scratchVector1 = new SimpleVector();
	private static SimpleVector scratchVector2 = new SimpleVector();
	private static SimpleVector scratchVector3 = new SimpleVector();

	/**
	 * Assigned by addBluePrints and handed out by getFireViewMaster.
	 */
	private static FireView fireBlueprint = null;
	
	/**
	 * One of the two heights every tile is built between. Walls span from here to 10, which is 25
	 * units, and horizontal planes sit either at this height or at 10.
	 */
	private static float yup = -15f;
	
	/**
	 * Build the view models for the dungeon view objects and register them as blue prints.
	 * 
	 * @param viewManager the view manager that is used.
	 */
	public static void addBluePrints(ViewManager viewManager) {
								
		Object3D[] bb = getBuildingBlocks();
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		
		FireView fv = new FireView(SharedViews.FIRE);
		fv.setTexture("fire");
		// Moves the flame 18 units along y and bakes the offset into the mesh. Clearing the
		// translation afterwards leaves the view's own position at the origin; every prop below
		// uses this same three-step pattern.
		fv.translate(0, -18f, 0);
		fv.translateMesh();
		fv.clearTranslation();
		fv.build();
		// Compiled as dynamic through the true argument, as is the flame below, while the other
		// props use the plain compile.
		fv.compile(true);
		
		TorchView torch = new TorchView(cm.readViewObject("torch_and_bracket.obj", 17.75f, -(float)Math.PI), fv);
		torch.translate(0, -20, 0);
		torch.translateMesh();
		torch.clearTranslation();
		torch.build();
		torch.compile();
		
		//The fire is set up after building and compiling the torch
		fireBlueprint = torch.getFlame();	
		// Builds and compiles, as dynamic, whatever getFlame returns. getFireViewMaster later
		// returns this same object.
		fireBlueprint.build();
		fireBlueprint.compile(true);
		
		LeverView lever = new LeverView(cm.readViewObject("lever_switch.obj", 0.71f, -(float)Math.PI / 2f));
		lever.translate(8.6265f, -46.149998f, 9.585f);
		lever.translateMesh();
		lever.clearTranslation();
		// The offset was baked first, then the quarter turn about y is baked. The base below
		// repeats the same sequence with its own offset.
		lever.rotateY((float)Math.PI / 2f);
		lever.rotateMesh();
		lever.clearRotation();
		lever.setTexture("lever");
		lever.build();
		lever.compile();
		
		// The lever view is passed into the base. Only the base is registered, under the name
		// lever.
		LeverObjectView leverBase = new LeverObjectView(cm.readViewObject("lever_base.obj", 0.71f, -(float)Math.PI / 2f), lever);
		leverBase.translate(0, -46.149998f, 1.775f);
		leverBase.translateMesh();
		leverBase.clearTranslation();
		leverBase.rotateY((float)Math.PI / 2f);
		leverBase.rotateMesh();
		leverBase.clearRotation();
		leverBase.setTexture("lever");
		leverBase.build();
		leverBase.compile();
		
						
		DungeonPartView dirtPile = new DungeonPartView(cm.readViewObject("dirt.obj", 19.17f, -(float)Math.PI));
		TextureManager tm = TextureManager.getInstance();		
		TextureInfo dirtTi = new TextureInfo(tm.getTextureID("dirt"));
		dirtTi.add(tm.getTextureID("dirt_normal"), 4);
		dirtPile.setTexture(dirtTi);
		dirtPile.build();
		// Tangents are computed after build and before compile. The door and the wall, floor and
		// stair tiles, which also carry a second texture layer, follow the same order.
		dirtPile.calcTangentVectors();
		dirtPile.compile();
		
		CobWebView cob = new CobWebView(cm.readViewObject("cobweb.obj", 10.65f, -(float)Math.PI));
		cob.setRotationPivot(new SimpleVector(16f, 0, 0));
		cob.rotateY(-(float)Math.PI);
		cob.rotateMesh();
		cob.clearRotation();
		cob.setTexture("dirt");
		cob.build();
		cob.compile();
		
		SkeletonView skel = new SkeletonView(cm.readViewObject("skeleton.obj", 0.6745f, -(float)Math.PI));
		skel.rotateY(-(float)Math.PI / 2f);
		skel.rotateMesh();
		skel.clearRotation();
		// Unlike the lever, this rotation is baked before the offset, so the offset is applied to
		// the already turned mesh.
		skel.translate(0f, 66.385f, 0f);
		skel.translateMesh();
		skel.clearTranslation();
		skel.setTexture("skeleton");
		skel.build();
		skel.compile();
		
		CrystalView cv = new CrystalView(cm.readViewObject("crystal.obj", 4.97f, 0f));
		TextureInfo tiCrystal = new TextureInfo(tm.getTextureID("crystal") );
		tiCrystal.add(tm.getTextureID("nugget2"), 4);
		cv.setTexture(tiCrystal);
		cv.translate(0, -191.7f, 0.0f);
		cv.translateMesh();
		cv.clearTranslation();
		cv.build();
		cv.compile();
						
		DungeonDoorView door = new DungeonDoorView(cm.readViewObject("door01.3ds", 1.278f, -(float)Math.PI / 2f));
		TextureInfo tiDoor = new TextureInfo(tm.getTextureID("door") );
		tiDoor.add(tm.getTextureID("door_normal"), 4);

		// Writes 1.25 into the first two diagonal entries of the rotation matrix. This scales x
		// and y by 1.25 and leaves z unchanged, so a vertex at (4, 8, 2) becomes (5, 10, 2) once
		// rotateMesh bakes it. clearRotation then resets the matrix.
		door.getRotationMatrix().set(1, 1, 1.25f);
		door.getRotationMatrix().set(0, 0, 1.25f);
		door.rotateMesh();
		door.clearRotation();
	
		door.setTexture(tiDoor);
		door.build();
		door.calcTangentVectors();
		door.compile();									
								
		// These names are the keys under which the view manager stores each blueprint. The tiles
		// that follow are read by the fixed index order of getBuildingBlocks.
		viewManager.addBlueprint("cobweb", cob);
		viewManager.addBlueprint("skeleton", skel);
		viewManager.addBlueprint("dirtpile", dirtPile);
		viewManager.addBlueprint("torch", torch);
		viewManager.addBlueprint("dungeondoor", door);
		viewManager.addBlueprint("crystal", cv);
		viewManager.addBlueprint("lever", leverBase);
				
		viewManager.addBlueprint("hallway", new DungeonPartView(bb[0]));
		viewManager.addBlueprint("doorway", new DungeonPartView(bb[1]));
		viewManager.addBlueprint("corner", new DungeonPartView(bb[2]));
		viewManager.addBlueprint("deadend", new DungeonPartView(bb[3]));
		viewManager.addBlueprint("singlewall", new DungeonPartView(bb[4]));		
		viewManager.addBlueprint("ceiling", new DungeonPartView(bb[5]));
		viewManager.addBlueprint("door", new DungeonPartView(bb[6]));
		// Index 7 is the only tile wrapped in a StairsView rather than a DungeonPartView.
		viewManager.addBlueprint("stairs", new StairsView(bb[7]));
		viewManager.addBlueprint("rough_floor", new DungeonPartView(bb[8]));
		viewManager.addBlueprint("rough_ceiling", new DungeonPartView(bb[9]));
		viewManager.addBlueprint("horizontal_ceiling", new DungeonPartView(bb[10]));
		viewManager.addBlueprint("vertical_ceiling", new DungeonPartView(bb[11]));
		viewManager.addBlueprint("cornered_ceiling", new DungeonPartView(bb[12]));
		
		//Shadow strips along the ground.
		SSAOView ssaoStrip = new SSAOView(cm.readViewObject("shadow_strip.obj", 18.815f, -(float)Math.PI));
		ssaoStrip.setTexture("dirt");
		ssaoStrip.build();
		ssaoStrip.compile();
		viewManager.addBlueprint("ssao", ssaoStrip);		
	}


	/**
	 * Get the master view for all instances of fires used by torches.
	 * @return FireView
	 */
	public static FireView getFireViewMaster() {
		// Null if addBluePrints has not yet been called.
		return fireBlueprint;
	}
	
	/**
	 * Generates the textured building blocks (walls, ceilings, floors, door and stairs) for the dungeon.
	 * 
	 * @return an array with the building blocks.
	 */
	public static Object3D[] getBuildingBlocks() {								
		
		// The order is fixed: addBluePrints reads index 0 as the hallway through index 12 as the
		// cornered ceiling. Inserting or reordering an entry shifts every blueprint name after it.
		// Walls get the wall texture, ceilings and floors the floor texture, and the door and
		// stairs get their own.
		List<Object3D> objects = new ArrayList<Object3D>();
		objects.add(setTextures(buildHallway()));
		objects.add(setTextures(buildDoorway()));
		objects.add(setTextures(buildCorner()));
		objects.add(setTextures(buildDeadEnd()));
		objects.add(setTextures(buildWall()));
		objects.add(setFloorTextures(buildCeiling()));
		objects.add(setDoorTextures(buildDoor()));
		objects.add(setStairTextures(buildStairs()));
		objects.add(setFloorTextures(buildRoughFloor()));
		objects.add(setFloorTextures(buildRoughCeiling()));
		objects.add(setFloorTextures(buildHorizontalCeiling()));
		objects.add(setFloorTextures(buildVerticalCeiling()));
		objects.add(setFloorTextures(buildCorneredCeiling()));
		
		
		return (Object3D[])objects.toArray(new Object3D[objects.size()]);		
	}
	
	/**
	 * Puts the wall texture and its second layer on the whole tile. setScale followed by
	 * rotateMesh and clearRotation folds the 7.1 scale into the mesh, so a 20-unit plane becomes
	 * 142 units.
	 */
	private static Object3D setTextures(Object3D gen) {
		TextureManager tm = TextureManager.getInstance();		
		TextureInfo ti = new TextureInfo(tm.getTextureID("dungeon_wall"));
		ti.add(tm.getTextureID("dungeon_wall_normal"), 4);
		gen.setTexture(ti);
		gen.setScale(7.1f);
		gen.rotateMesh();
		gen.clearRotation();
		gen.build();
		gen.calcTangentVectors();
		return gen;
	}
	
	/**
	 * Same wall texture and 7.1 scale as setTextures, then re-textures one block of triangles with
	 * the stair textures while keeping their existing UVs.
	 */
	private static Object3D setStairTextures(Object3D gen) {
		TextureManager tm = TextureManager.getInstance();		
		TextureInfo ti = new TextureInfo(tm.getTextureID("dungeon_wall"));
		ti.add(tm.getTextureID("dungeon_wall_normal"), 4);
		gen.setTexture(ti);
		gen.setScale(7.1f);
		gen.rotateMesh();
		gen.clearRotation();
		
		TextureInfo stairTi = new TextureInfo(tm.getTextureID("stairs"));
		stairTi.add(tm.getTextureID("stairs_normal"), 4);
		
		PolygonManager pm = gen.getPolygonManager();
		// IDs 96 to 127 are the fourth block of 32 triangles. buildStairs adds two side walls,
		// then the plane at yup, then the plane at height 10, so this block is the plane at height
		// 10.
		for (int i = 96; i < 128; i++) {	
			// The one TextureInfo is overwritten on each pass. Stage 0 gets the stair texture and
			// stage 1 the stair normal texture, both taking polygon i's current three UV pairs,
			// before the info is assigned to polygon i.
			stairTi.set(tm.getTextureID("stairs"), 0,
					pm.getTextureUV(i, 0).x,
					pm.getTextureUV(i, 0).y,
					pm.getTextureUV(i, 1).x,
					pm.getTextureUV(i, 1).y,
					pm.getTextureUV(i, 2).x,
					pm.getTextureUV(i, 2).y, 
					4);
			
			stairTi.set(tm.getTextureID("stairs_normal"), 1,
					pm.getTextureUV(i, 0).x,
					pm.getTextureUV(i, 0).y,
					pm.getTextureUV(i, 1).x,
					pm.getTextureUV(i, 1).y,
					pm.getTextureUV(i, 2).x,
					pm.getTextureUV(i, 2).y, 
					4);
			pm.setPolygonTexture(i, stairTi);
		}
		
		// Built only after the polygon textures have been replaced, then tangents are computed.
		gen.build();
		gen.calcTangentVectors();
		return gen;
	}
	
	/**
	 * Same steps as setTextures, using the floor texture and its second layer.
	 */
	private static Object3D setFloorTextures(Object3D gen) {
		TextureManager tm = TextureManager.getInstance();		
		TextureInfo ti = new TextureInfo(tm.getTextureID("dungeon_floor"));
		ti.add(tm.getTextureID("dungeon_floor_normal"), 4);
		gen.setTexture(ti);
		gen.setScale(7.1f);
		gen.rotateMesh();
		gen.clearRotation();
		gen.build();
		gen.calcTangentVectors();
		return gen;
	}
	
	/**
	 * Single texture with no second layer and no tangent calculation. The quarter turn about y is
	 * baked together with the scale.
	 */
	private static Object3D setDoorTextures(Object3D gen) {
		gen.setTexture("wooddoor");
		gen.setScale(7.1f);
		gen.rotateY((float)Math.PI / 2f);
		gen.rotateMesh();
		gen.clearRotation();
		gen.build();
		return gen;
	}
	
	/**
	 * Two side walls and two horizontal planes, all running 30 units from z=-10 to z=20. That is
	 * 4*32 = 128 triangles, exactly the capacity, and the vertex controller then shears the shape
	 * upward.
	 */
	private static Object3D buildStairs() {
		Object3D stairs = new Object3D(8*tessellation*tessellation);
	
		addVerticalPolygon(stairs, -10, -10, yup, 10, -10, 20);	
		addVerticalPolygon(stairs, 10, 10, yup, 10, 20, -10);
		
		addHorizontalPolygon(stairs, -10, 10, yup, -10, 20);
		// Reversing the z order flips the winding relative to the plane at yup, so the two planes
		// face opposite ways.
		addHorizontalPolygon(stairs, -10, 10, 10, 20, -10);	
		
		stairs.getMesh().setVertexController(new GenericVertexController() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void apply() {
				SimpleVector[] src = getSourceMesh();
				SimpleVector[] dest = getDestinationMesh();
				for (int i = 0; i < src.length; i++) {
					SimpleVector s = src[i];
					
					// Shifts z so the run starts at 0. A vertex at z=-10 gains nothing in y and
					// one at z=20 gains 15; z=5 gives 15/30*15 = 7.5, a slope of one unit of y per
					// two of z.
					float z = s.z + 10f;
					s.y += (z / 30f) * 15f;
					dest[i].set(s);
				}				
			}													
		}, true);
		// Runs the controller once, so the sheared positions are in the mesh before it is
		// compressed and copied.
		stairs.getMesh().applyVertexController();	
		stairs.getMesh().compress();
		// Builds a fresh Object3D from this one without reusing its mesh, the same last step every
		// builder here takes.
		stairs = new Object3D(stairs, false);
		
		return stairs;
	}
	
	/**
	 * A slab 16 wide along x and 1 deep along z, running from y=-12 to 10, where -12 is yup/-10*-8
	 * = 1.5*-8. Passing false for tile stretches one whole texture over 0..1 in u and v on each
	 * face.
	 */
	private static Object3D buildDoor() {		
		Object3D door = new Object3D(12*tessellation*tessellation);
	
		addVerticalPolygon(door, -8, -8f, yup / -10f * -8f, 10, 0.5f,  -0.5f, false);
		addVerticalPolygon(door, 8f, 8, yup / -10f * -8f, 10, -0.5f, 0.5f, false);
		
		addVerticalPolygon(door, 8f, -8f, yup / -10f * -8f, 10f, 0.5f, 0.5f, false);
		addVerticalPolygon(door, -8f, 8f, yup / -10f * -8f, 10f, -0.5f, -0.5f, false);		
		addHorizontalPolygon(door, 8f, -8f, 10f, 0.5f,  -0.5f);			
				
		door.getMesh().compress();
		door = new Object3D(door, false);
		return door;		
	}
		
	/**
	 * Two walls at x=-10 and x=10, each running z -10..10. The second is the first turned half
	 * around about y, so the two face opposite ways.
	 */
	private static Object3D buildHallway() {
		Object3D hallway = new Object3D(8*tessellation*tessellation);
		
		addVerticalPolygon(hallway, -10, -10, yup, 10, -10, 10);	
		addVerticalPolygon(hallway, 10, 10, yup, 10, 10, -10);		
	
		hallway.getMesh().compress();
		hallway = new Object3D(hallway, false);
		return hallway;		
	}
	
	private static Object3D buildWall() {
		Object3D hallway = new Object3D(6*tessellation*tessellation);
		addVerticalPolygon(hallway, -10, -10, yup, 10, -10, 10);	
		hallway.getMesh().compress();
		hallway = new Object3D(hallway, false);
		return hallway;		
	}
	
	/**
	 * The same 20 by 20 square at both heights, with z reversed at height 10 so it faces the other
	 * way. Its 64 triangles exactly fill the capacity.
	 */
	private static Object3D buildCeiling() {
		Object3D ceiling = new Object3D(4*tessellation*tessellation);
		addHorizontalPolygon(ceiling, -10, 10, yup, -10, 10);
		addHorizontalPolygon(ceiling, -10, 10, 10, 10, -10);
		
		ceiling.getMesh().compress();
		ceiling = new Object3D(ceiling, false);
		return ceiling;
	}
	
	private static Object3D buildHorizontalCeiling() {
		Object3D ceiling = new Object3D(8*tessellation*tessellation);
		addHorizontalPolygon(ceiling, -10, 10, yup, -10, 10);
		addHorizontalPolygon(ceiling, -10, 10, 10, 10, -10);
		// A second square from x=10 to 30 extends the ceiling one cell along x.
		addHorizontalPolygon(ceiling, 10, 30, yup, -10, 10);
		addHorizontalPolygon(ceiling, 10, 30, 10, 10, -10);
			
		ceiling.getMesh().compress();
		ceiling = new Object3D(ceiling, false);
		return ceiling;
	}
	
	private static Object3D buildVerticalCeiling() {
		Object3D ceiling = new Object3D(8*tessellation*tessellation);
		addHorizontalPolygon(ceiling, -10, 10,  yup, -10, 10);
		addHorizontalPolygon(ceiling, -10, 10, 10, 10, -10);
		// A second square from z=10 to 30 extends the ceiling one cell along z.
		addHorizontalPolygon(ceiling, -10, 10, yup, 10, 30);
		addHorizontalPolygon(ceiling, -10, 10, 10, 30, 10);
			
		ceiling.getMesh().compress();
		ceiling = new Object3D(ceiling, false);
		return ceiling;
	}
	
	private static Object3D buildCorneredCeiling() {
		Object3D ceiling = new Object3D(12*tessellation*tessellation);
		addHorizontalPolygon(ceiling, -10, 10, yup, -10, 10);
		addHorizontalPolygon(ceiling, -10, 10, 10, 10, -10);
		addHorizontalPolygon(ceiling, -10, 10, yup, 10, 30);
		addHorizontalPolygon(ceiling, -10, 10, 10, 30, 10);
		
		// With the x extension this forms an L of three squares. That is 6*32 = 192 triangles, the
		// full capacity.
		addHorizontalPolygon(ceiling, 10, 30, yup, -10, 10);
		addHorizontalPolygon(ceiling, 10, 30, 10, 10, -10);		
	
		ceiling.getMesh().compress();
		ceiling = new Object3D(ceiling, false);
		return ceiling;
	}
	
	/**
	 * A flat square at yup merged with the loaded rock model. The merged object gets the floor
	 * texture later in getBuildingBlocks.
	 */
	private static Object3D buildRoughFloor() {
		Object3D floor = new Object3D(2*tessellation*tessellation);
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		
		addHorizontalPolygon(floor, -10, 10, yup, -10, 10);
		ViewObject rock = cm.readViewObject("floor.obj", 10f, 0f);
		// The turn of -90° about x and +90° about y and the offset are both baked, so the merge
		// below sees final positions.
		rock.rotateX(-(float)Math.PI / 2f);
		rock.rotateY((float)Math.PI / 2f);
		rock.rotateMesh();
		rock.clearRotation();
		rock.translate(0.12504f, 9.619541f, -0.25541902f);
		rock.translateMesh();
		rock.clearTranslation();
		//mirror texturemapping horizontally
		PolygonManager pm = rock.getPolygonManager();		
		// Writes new UVs for every polygon with u mirrored, so u 0.2 becomes 0.8, and v unchanged.
		// The polygon's current texture id is kept.
		int max = pm.getMaxPolygonID();
		for (int i = 0; i < max; i++) {
			SimpleVector uv1, uv2, uv3;
			uv1 = pm.getTextureUV(i, 0);
			uv2 = pm.getTextureUV(i, 1);
			uv3 = pm.getTextureUV(i, 2);
			uv1.x = 1f - uv1.x;
			uv2.x = 1f - uv2.x;
			uv3.x = 1f - uv3.x;
			pm.setPolygonTexture(i, new TextureInfo(pm.getPolygonTexture(i), uv1.x, uv1.y, uv2.x, uv2.y, uv3.x, uv3.y));
		}		
		floor = Object3D.mergeObjects(floor, rock);
		floor.getMesh().compress();
		floor = new Object3D(floor, false);
		return floor;
	}
	
	/**
	 * The counterpart of buildRoughFloor at height 10, with the flat square's z order reversed.
	 * The rock gets an extra half turn about x and y instead of mirrored u coordinates.
	 */
	private static Object3D buildRoughCeiling() {
		Object3D floor = new Object3D(2*tessellation*tessellation);
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		
		addHorizontalPolygon(floor, -10, 10, 10, 10, -10);
		ViewObject rock = cm.readViewObject("floor.obj", 10f, 0f);
		rock.rotateX(-(float)Math.PI / 2f);
		rock.rotateY((float)Math.PI / 2f);
		rock.rotateX((float)Math.PI);
		rock.rotateY((float)Math.PI);
		rock.rotateMesh();
		rock.clearRotation();
		rock.translate(-0.023488998f, -14.768071f, -0.25541902f);
		rock.translateMesh();
		rock.clearTranslation();
		
		rock.calcBoundingBox();
		
		floor = Object3D.mergeObjects(floor, rock);
		floor.getMesh().compress();
		floor = new Object3D(floor, false);
		return floor;
	}
			
	/**
	 * The wall at x=-10 plus a wall along x at z=-10, meeting at (-10, -10).
	 */
	private static Object3D buildCorner() {
		Object3D corner = new Object3D(8*tessellation*tessellation);
		addVerticalPolygon(corner, -10, -10, yup, 10, -10, 10);	
		addVerticalPolygon(corner, 10, -10, yup, 10, -10, -10);		
		
		corner.getMesh().compress();
		corner = new Object3D(corner, false);
		return corner;
	}
	
	/**
	 * The hallway's two walls plus a wall at z=-10 joining them.
	 */
	private static Object3D buildDeadEnd() {
		Object3D deadEnd = new Object3D(12*tessellation*tessellation);	
	
		addVerticalPolygon(deadEnd, -10, -10, yup, 10, -10, 10);	
		addVerticalPolygon(deadEnd, 10, 10, yup, 10, 10, -10);
		addVerticalPolygon(deadEnd, 10, -10, yup, 10, -10, -10);		
				
		
		deadEnd.getMesh().compress();
		deadEnd = new Object3D(deadEnd, false);
		return deadEnd;
	}	
	
	private static Object3D buildDoorway() {
		// Half-width of the opening. The passage walls run only from z=-2 to 2, and the top of the
		// opening is yup/-10*-8.2 = -12.3. The capacity of 1152 is well above the 11 planes of 32
		// triangles added.
		float door = 7.125f;
		Object3D doorway = new Object3D(8*tessellation*tessellation*9);
		
		//Front and back planes
		addVerticalPolygon(doorway, -10, -10, yup, 10, -10, 10);	
		addVerticalPolygon(doorway, 10, 10, yup, 10, 10, -10);
		
		//Front and back doors planes 
		addVerticalPolygon(doorway, -door, -door, yup, 10, -2, 2);	
		addVerticalPolygon(doorway, door, door, yup, 10, 2, -2);
		
		//Left and right planes
		addVerticalPolygon(doorway, -10, -door, yup, 10, -2, -2);	
		addVerticalPolygon(doorway, -door, -10, yup, 10, 2, 2);
		
		// Same pair for the right side, from x=door to x=10.
		addVerticalPolygon(doorway, door, 10, yup, 10, -2, -2);	
		addVerticalPolygon(doorway, 10, door, yup, 10, 2, 2);
		
						
		// The underside of the opening at y=-12.3, across x ±7.125 and z -2..2. The two planes
		// after it close the faces between -12.3 and yup.
		addHorizontalPolygon(doorway, -door, door, yup / -10f * -8.2f, -2, 2);
		// Here yBottom is -12.3 and yTop is -15, so dy is negative and v runs in the opposite
		// direction; the helper accepts either order.
		addVerticalPolygon(doorway, door, -door, yup / -10f * -8.2f, yup, -2, -2);
		addVerticalPolygon(doorway, door, -door, yup, yup / -10f * -8.2f, 2, 2);	
				
		doorway.getMesh().compress();
		doorway = new Object3D(doorway, false);
		return doorway;
	}
	
	private static void addVerticalPolygon(Object3D object, float xStart, float xEnd, float yBottom, float yTop, float zStart, float zEnd) {
		// Overload that always tiles the texture.
		addVerticalPolygon(object, xStart, xEnd, yBottom, yTop, zStart, zEnd, true);
	}
	
	/**
	 * Adds a tessellated vertical quad spanning from (xStart, zStart) to (xEnd, zEnd) between yBottom and yTop.
	 * If tile is set, the texture coordinates repeat every 20 units, otherwise they span the whole quad once.
	 */
	private static void addVerticalPolygon(Object3D object, float xStart, float xEnd, float yBottom, float yTop, float zStart, float zEnd, boolean tile) {

		float steps = tessellation;
		float dx = (xEnd - xStart) / steps;
		float dy = (yTop - yBottom) / steps;
		float dz = (zEnd - zStart) / steps;

		float width = Math.abs(dx * steps);
		float depth = dz * steps;
		
		// u repeats every 20 units along whichever of x or z the plane spans. For a hallway wall
		// (width 0, depth 20) sFactor is 1, uBase 1 and uStep 0.25, so u runs from 1 to 2.
		float sFactor = 20f / (width < Math.abs(depth) ? Math.abs(depth) : width);
		float uBase = 1f / sFactor;
		// v repeats every 20 units of height. For a 25-unit wall tFactor is 0.8, vBase 1.25 and
		// vStep 0.3125, so v runs from 1.25 to 2.5. Each base equals span/20, so coordinates start
		// there rather than at 0.
		float tFactor = 20f / (dy * steps);
		float vBase = 1f / tFactor;
		
		// Untiled planes map exactly 0..1 in each direction, as on the door faces.
		if (!tile) {
			sFactor = 1f;
			tFactor = 1f;
			uBase = 0f;
			vBase = 0f;
		} 

		float step = 1f / steps;
		float vStep = step / tFactor;
		float uStep = step / sFactor;

		int tess = tessellation;
		// A plane with no x extent gets one column and one with no z extent gets one row. Every
		// call here has one of the two at zero, so each call yields 4*4 cells.
		int lenI = dx == 0f ? 1 : tess;
		int lenK;
		if (dz == 0f) {
			lenK = 1;
		} else {
			lenK = tess;
		}

		for (int i = 0; i < lenI; i++) {
			float fi = i;
			float xPrev = xStart + dx * fi;
			float xNext = xPrev + dx;

			for (int j = 0; j < tess; j++) {
				float fj = j;
				float yPrev = yBottom + dy * fj;
				float yNext = yPrev + dy;
				float vPrev = fj * vStep + vBase;
				float vNext = vPrev + vStep;

				for (int k = 0; k < lenK; k++) {
					float fk = k;
					float zPrev = zStart + dz * fk;
					float zNext = zPrev + dz;
					// planes without depth are textured along x instead
					if (lenK == 1) {
						fk = fi;
					}
					float uPrev = fk * uStep + uBase;
					float uNext = uPrev + uStep;

					// Each cell becomes two triangles that share the diagonal between corner
					// (xPrev,yNext,zPrev) and corner (xNext,yPrev,zNext). scratchVector2 is
					// overwritten with the fourth corner only after the first triangle has been
					// added.
					scratchVector1.set(xPrev, yNext, zPrev);
					scratchVector2.set(xNext, yNext, zNext);
					scratchVector3.set(xNext, yPrev, zNext);
					object.addTriangle(scratchVector1, uPrev, vNext, scratchVector2, uNext, vNext, scratchVector3, uNext, vPrev);

					scratchVector2.set(xPrev, yPrev, zPrev);
					object.addTriangle(scratchVector3, uNext, vPrev, scratchVector2, uPrev, vPrev, scratchVector1, uPrev, vNext);
				}
			}
		}

	}

	/**
	 * Adds a tessellated horizontal quad at height y spanning from (xStart, zStart) to (xEnd, zEnd),
	 * with texture coordinates repeating every 20 units.
	 */
	private static void addHorizontalPolygon(Object3D object, float xStart, float xEnd, float y, float zStart, float zEnd) {

		float steps = tessellation;
		float dx = (xEnd - xStart) / steps;
		float dz = (zEnd - zStart) / steps;
		float step = 1f / steps;
		// u repeats every 20 units of x. v uses the signed dz, so z from 10 to -10 gives tFactor
		// -1, vBase -1 and v from -1 to -2, while z from -10 to 10 gives v from 1 to 2.
		float sFactor = 20f / Math.abs(dx * steps);
		float uBase = 1f / sFactor;
		float tFactor = 20f / (steps * dz);
		float vBase = 1f / tFactor;

		float vStep = step / tFactor;
		float uStep = step / sFactor;

		for (int i = 0; i < tessellation; i++) {
			float fi = i;
			float xPrev = xStart + dx * fi;
			float xNext = xPrev + dx;
			float uPrev = fi * uStep + uBase;
			float uNext = uPrev + uStep;
			for (int j = 0; j < tessellation; j++) {
				float fj = j;
				float zPrev = zStart + dz * fj;
				float zNext = zPrev + dz;
				float vPrev = fj * vStep + vBase;
				float vNext = vPrev + vStep;

				// Same diagonal split as addVerticalPolygon. The winding follows the z direction,
				// which is why callers pass z reversed for the plane that must face the other way.
				scratchVector1.set(xPrev, y, zNext);
				scratchVector2.set(xNext, y, zNext);
				scratchVector3.set(xNext, y, zPrev);
				object.addTriangle(scratchVector1, uPrev, vNext, scratchVector2, uNext, vNext, scratchVector3, uNext, vPrev);

				scratchVector2.set(xPrev, y, zPrev);
				object.addTriangle(scratchVector3, uNext, vPrev, scratchVector2, uPrev, vPrev, scratchVector1, uPrev, vNext);
			}
		}
	}

}
