/*
 * Builds a registry of jPCT GLSL shaders keyed by model or view names, reading each vertex and
 * fragment source through the ContentManager in the constructor. Several names share one shader
 * instance, and two settings choose which tree and pine sources are read. init swaps jPCT's
 * default fog and light shader sources for the game's own copies, compile compiles each distinct
 * shader once against a FrameBuffer, and setShader attaches a shader to an Object3D, along with
 * its render hook when it has one. Most nested shader classes are also render hooks that push
 * per-object uniforms such as alpha, a time value, wind or NPC colours just before an object is
 * drawn.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.IRenderHook;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.BasePlant;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ColorTable;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ShaderProviderImpl implements ShaderProvider {
	
	/**
	 * Many keys point to the same instance, so a uniform set on one key's shader applies to every
	 * name sharing it.
	 */
	private HashMap<String,GLSLShader> shaders = new HashMap<String,GLSLShader>();
	/**
	 * Set on the first compile call so that later calls return at once.
	 */
	private boolean compiled = false;
	
	public ShaderProviderImpl() {
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		Logger.log("Loading shaders...");
		
		String al0frag = cm.readShader("alphaexcluder.frag");
		String al0vert = cm.readShader("alphaexcluder.vert");
		shaders.put("terrain", new GLSLShader(al0vert, al0frag));
		
		String mvfrag = cm.readShader("weapon.frag");
		String mvvert = cm.readShader("weapon.vert");
		// One weapon shader instance serves both "meleeaxe" and "sword".
		GLSLShader mnav = new GLSLShader(mvvert, mvfrag);
		shaders.put("meleeaxe", mnav);
		shaders.put("sword", mnav);
		
		String bfrag = cm.readShader("plant.frag");
		String bvert = cm.readShader("plant.vert");
		// Kept in a variable because, when ALPHA_BLENDED_TREES is on, the three tree names reuse
		// this bush instance instead of reading tree sources.
		PlantShader bvi = new PlantShader(bvert, bfrag);
		shaders.put("bush",bvi);
		
		String spfrag = cm.readShader("sign.frag");
		String spvert = cm.readShader("sign.vert");
		shaders.put("signpost", new SignShader(spvert, spfrag));
		
		if (Settings.ALPHA_BLENDED_TREES == true) {
			shaders.put("tree", bvi); 
			shaders.put("other_tree", bvi);
			shaders.put("birch_tree", bvi);
		} else {
			// Reached only when alpha-blended trees are off; STIPPLED_ALPHA picks the dithered
			// fragment source, and all three tree names share this one PlantShader.
			String tfrag = cm.readShader(Settings.STIPPLED_ALPHA == true ? "tree_dithered.frag" : "tree.frag");
			String tvert = cm.readShader("tree.vert");
			PlantShader tree = new PlantShader(tvert, tfrag);
			shaders.put("tree", tree); 
			shaders.put("other_tree", tree);
			shaders.put("birch_tree", tree);
		}
		
		// Pine gets its own PlantShader whatever ALPHA_BLENDED_TREES says; only the fragment
		// source depends on STIPPLED_ALPHA.
		String pfrag = cm.readShader(Settings.STIPPLED_ALPHA == true ? "pine_dithered.frag" : "pine.frag");
		String pvert = cm.readShader("pine.vert");
		PlantShader pine = new PlantShader(pvert, pfrag);
		shaders.put("pine_tree",pine);
		
		String wvfrag = cm.readShader("water.frag");
		String wvvert = cm.readShader("water.vert");
		shaders.put("water", new WaterShader(wvvert, wvfrag));
		
		String wvfrag1 = cm.readShader("copper.frag");
		String wvvert1 = cm.readShader("copper.vert");
		shaders.put("femalestatue", new CopperShader(wvvert1, wvfrag1));
	
		String gvfrag = cm.readShader("grass.frag");
		String gvvert = cm.readShader("grass.vert");
		shaders.put("grass", new GrassShader(gvvert, gvfrag));
		
		String pvfrag = cm.readShader("flower.frag");
		String pvvert = cm.readShader("flower.vert");
		shaders.put("plant", new GLSLShader(pvvert, pvfrag));
		
		String ssfrag = cm.readShader("cobweb.frag");
		String ssvert = cm.readShader("cobweb.vert");
		GLSLShader ss = new CobWebShader(ssvert, ssfrag);
		// textureClip is set once on this instance, and no hook code changes it later.
		ss.setUniform("textureClip", 0.2f);
		shaders.put("cobweb", ss);
		
		// Reuses the CobWebShader class with the phong sources, so interiors get the same
		// per-object alpha and random uniforms as cobwebs.
		shaders.put("interior", new CobWebShader(cm.readShader("phong.vert"), cm.readShader("phong.frag")));
		
		String npcfrag = cm.readShader("npc.frag");
		String npcvert = cm.readShader("npc.vert");
		// Six humanoid names share this instance; its hook sets colours and flip per object, so
		// one shader can still draw each NPC differently.
		NpcShader npc = new NpcShader(npcvert, npcfrag);
		shaders.put("human", npc);
		shaders.put("female", npc);
		shaders.put("robe", npc);
		shaders.put("oldman", npc);
		shaders.put("noble", npc);
		shaders.put("boy", npc);
		
		String npcfrag1 = cm.readShader("phong_npc.frag");
		String npcvert1 = cm.readShader("phong_npc.vert");
		shaders.put("interior_npc", new NpcShader(npcvert1, npcfrag1));
		
		String gdfrag = cm.readShader("dungeonglobal.frag");
		String gdvert = cm.readShader("dungeonglobal.vert");
		GLSLShader gdunge = new GlobalDungeonShader(gdvert, gdfrag);
		// fader and fogDistance are fixed here; knights_weapon and nugget use the same pair, while
		// the dungeon walls use a fader of 568.
		gdunge.setUniform("fader", 1136f);
		gdunge.setUniform("fogDistance", 1065f);
		shaders.put("global_dungeon", gdunge);
		
		String kwfrag = cm.readShader("dungeon_knight.frag");
		String kwvert = cm.readShader("dungeon_knight.vert");
		KnightsWeaponShader kws = new KnightsWeaponShader(kwvert, kwfrag);
		kws.setUniform("fader", 1136f);
		kws.setUniform("fogDistance", 1065f);
		shaders.put("knights_weapon", kws);
		
		shaders.put("skybox", new GLSLShader(cm.readShader("skybox.vert"), cm.readShader("skybox.frag")));
		
		String dufrag = cm.readShader("dungeon.frag");
		String duvert = cm.readShader("dungeon.vert");
		// A plain GLSLShader, not an IRenderHook, so setShader attaches no hook for these fourteen
		// names and their uniforms stay as set here.
		GLSLShader duwal = new GLSLShader(duvert, dufrag);
		// Stored as the reciprocal, 1 / 1000 = 0.001.
		duwal.setUniform("invRadius", 1f / 1000f);
		duwal.setUniform("heightScale", 0.02f);
		duwal.setUniform("fader", 568f);
		duwal.setUniform("fogDistance", 1065f);
		shaders.put("ceiling", duwal);
		shaders.put("horizontal_ceiling", duwal);
		shaders.put("vertical_ceiling", duwal);
		shaders.put("cornered_ceiling", duwal);
		shaders.put("rough_floor", duwal);
		shaders.put("rough_ceiling", duwal);
		shaders.put("dungeondoor", duwal);
		shaders.put("deadend", duwal);
		shaders.put("singlewall", duwal);
		shaders.put("hallway", duwal);
		shaders.put("doorway", duwal);
		shaders.put("corner", duwal);
		shaders.put("dirtpile", duwal);
		shaders.put("stairs", duwal);
			
		String nfrag = cm.readShader("nugget.frag");
		String nvert = cm.readShader("nugget.vert");
		// Nugget and crystal use the GlobalDungeonShader class with their own sources, so they get
		// the same alpha handling as global_dungeon.
		GLSLShader nugget = new GlobalDungeonShader(nvert, nfrag);
		nugget.setUniform("fader", 1136f);
		nugget.setUniform("fogDistance", 1065f);
		shaders.put("nugget", nugget);
		shaders.put("crystal", nugget);
		
		String partfrag = cm.readShader("particle.frag");
		String partvert = cm.readShader("particle.vert");
		GLSLShader particle = new GLSLShader(partvert, partfrag);
		shaders.put("particle", particle);
		
	}
	
	@Override
	public void init() {
		// Registers replacement text under the names of jPCT's default fog and light shader
		// sources; each call reads the files again through the ContentManager.
		GLSLShader.addReplacement("defaultFragmentShaderFogLight0.src", 
				ManagerProvider.getManager(ContentManager.class).readShader("defaultFragmentShaderFogLight0.src"));

		GLSLShader.addReplacement("defaultVertexShaderFogLight0.src", 
				ManagerProvider.getManager(ContentManager.class).readShader("defaultVertexShaderFogLight0.src"));
	}

	
	/**
	 * A null object returns before the entity is touched; otherwise entity must be non-null,
	 * because its view name is used as the shader key.
	 */
	public void setShader(Entity entity, Object3D object) {
		if (object == null) return;
		setShader(entity.getViewName(), object);
	}
	
	@Override
	public GLSLShader getShader(String shaderName) {
		// The name is not checked: an unknown name gives null and the setUniformCache call then
		// throws NullPointerException, whereas setShader ignores unknown names.
		GLSLShader shader = shaders.get(shaderName);
		shader.setUniformCache(true);
		return shader;
	}
	
	@Override
	public void clearShader(Object3D object) {
		// Removes only the shader; any render hook set earlier stays on the object.
		if (object == null) return;
		object.setShader(null);
	}
	
	@Override
	public void setShader(String shader, Object3D object) {

		// A null object or an unknown name leaves the object unchanged.
		if (object != null) {
			GLSLShader slib = shaders.get(shader);
			if (slib != null) {
				slib.setUniformCache(true);
				object.setShader(slib);
				// Only the nested hook classes pass this test, so plain shaders such as the
				// dungeon walls get no hook attached here.
				if (slib instanceof IRenderHook) {
					object.setRenderHook((IRenderHook) slib);
				}

			}
		}
	}

	@Override
	public void compile(FrameBuffer buffer) {
		// Runs at most once per provider, even if later calls pass a different FrameBuffer.
		if (compiled == true) return;
		compiled = true;
		long start = Ticker.getTime();
		Logger.log("Compiling custom shaders!");
		
		// Some shaders might be mapped to multiple names...
		Set<GLSLShader> sobjs = new HashSet<GLSLShader>();
		// Collecting the values into a set compiles each shared instance once; for example, the
		// fourteen dungeon wall names give a single compile.
		sobjs.addAll(shaders.values());
		for (GLSLShader slib : sobjs) {
			buffer.compileShader(slib, null);
		}
		
		// Elapsed time in Ticker.getTime units, logged as milliseconds.
		long stop = Ticker.getTime() - start;
		Logger.log("Shaders compiled in " + stop + "ms!");
	}
	
	@Override
	public void setFogging(float r, float g, float b, float start, float die) {
		
	}
	
	/**
	 * Render hook for the statue; setCurrentObject3D writes half the stored transparency as alpha,
	 * so a transparency of 1 gives an alpha of 0.5. repeatRendering returns false, so each object
	 * is drawn in one pass.
	 */
	private static class CopperShader extends GLSLShader implements IRenderHook {
		
		/**
		 * Holds the last value passed to setTransparency and starts at 0 until then.
		 */
		private float trans = 0.0f;
		
		public CopperShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
		}

		@Override
		public void beforeRendering(int polyId) {
		}

		@Override
		public void onDispose() {
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {
			setUniform("alpha", trans / 2f);
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
		}

		@Override
		public void setTransparency(float t) {
			trans = t;
		}
	}
	
	/**
	 * Like the copper hook it halves the transparency into alpha, and it also sends
	 * Ticker.getShaderTime as random for each object.
	 */
	private static class KnightsWeaponShader extends GLSLShader implements IRenderHook {
		
		private float trans = 0.0f;
		
		public KnightsWeaponShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
		}

		@Override
		public void beforeRendering(int polyId) {
		}

		@Override
		public void onDispose() {
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {
			setUniform("alpha", trans / 2f);
			setUniform("random", Ticker.getShaderTime());
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
		}

		@Override
		public void setTransparency(float t) {
			trans = t;
		}
	}
	
	/**
	 * Used for global_dungeon, nugget and crystal; each object gets alpha equal to half the stored
	 * transparency.
	 */
	private static class GlobalDungeonShader extends GLSLShader implements IRenderHook {
		
		private float trans = 0.0f;
		
		public GlobalDungeonShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
		}

		@Override
		public void beforeRendering(int polyId) {
		}

		@Override
		public void onDispose() {
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {
			setUniform("alpha", trans / 2f);
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
		}

		@Override
		public void setTransparency(float t) {
			trans = t;
		}
	}
	
	/**
	 * Per-object hook for humanoid models that sends three colour multipliers and a flip sign
	 * taken from the entity being drawn.
	 */
	private static class NpcShader extends GLSLShader implements IRenderHook {
		
		public NpcShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
			
		}

		@Override
		public void beforeRendering(int polyId) {
			
		}

		@Override
		public void onDispose() {
			
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {

			// The casts assume the object is a ViewObject whose current entity is an Npc; any
			// other type throws ClassCastException. When the entity is null, the uniforms from the
			// previous object stay in place.
			Npc npc = (Npc) ((ViewObject)object).getCurrentEntity();
			if (npc != null) {
	
				float[][] colors;
				int colorIndex = npc.getColorIndex();
				// An index of -1 selects the default colour set instead of a lookup by index and
				// type.
				if (colorIndex != -1) {
					int colorType = npc.getColorType();
					colors = ColorTable.getColors(colorIndex, colorType);
				} else {
					colors = ColorTable.getDefaultColors();
				}
				
				// The table result must have at least three rows, one for each multiplier.
				setUniform("colorMul0", colors[0]);
				setUniform("colorMul1", colors[1]);
				setUniform("colorMul2", colors[2]);

				// A flipped NPC sends -1, any other sends 1.
				setUniform("flip", npc.isFlipped() == true ? -1f : 1.0f);
			}
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
			
		}

		@Override
		public void setTransparency(float transparency) {		
		}

	}
	
	/**
	 * Unlike most hooks here, grass passes the transparency through as alpha without halving it.
	 */
	private static class GrassShader extends GLSLShader implements IRenderHook {
		
		private float trans = 0;
		
		public GrassShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
			
		}

		@Override
		public void beforeRendering(int polyId) {
			
		}

		@Override
		public void onDispose() {
			
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {
			setUniform("alpha", trans);
			setUniform("random", Ticker.getShaderTime());
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
			
		}

		@Override
		public void setTransparency(float transparency) {
			trans = transparency;
		}

	}
	
	private static class WaterShader extends GLSLShader implements IRenderHook {
		
		private float trans = 0;
		
		public WaterShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
			
		}

		@Override
		public void beforeRendering(int polyId) {
			
		}

		@Override
		public void onDispose() {
			
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {
			
			// Read once so that random and time come from the same instant; time is scaled down,
			// so 25000 becomes 2.5.
			float time = Ticker.getShaderTime();
			setUniform("alpha", trans / 2f);
			setUniform("random", time);
			setUniform("time", time / 10000f);
			// A constant here, whereas PlantShader takes muly from each plant's wind.
			setUniform("muly", 3f);
					
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
			
		}

		@Override
		public void setTransparency(float transparent) {
			trans = transparent;
		}

	}
	
	private static class PlantShader extends GLSLShader implements IRenderHook {
		
		private float trans = 0;
		
		public PlantShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
			
		}

		@Override
		public void beforeRendering(int polyId) {
			
		}

		@Override
		public void onDispose() {
			
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {
			
			setUniform("alpha", trans / 2f);
			setUniform("random", Ticker.getShaderTime());
			
			// Assumes a ViewObject whose entity is a BasePlant; a null entity falls back to a muly
			// of 1.0.
			BasePlant bp = (BasePlant) ((ViewObject) object).getCurrentEntity();
			if (bp != null) {
				setUniform("muly", bp.getWind());
				// Returning here stops the default value from overwriting the plant's wind.
				return;
			}
			setUniform("muly", 1.0f);
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
			
		}

		@Override
		public void setTransparency(float transparent) {
			trans = transparent;
		}

	}
	
	/**
	 * Serves both cobwebs and interiors; each object gets half the stored transparency as alpha,
	 * plus the shader time as random.
	 */
	private static class CobWebShader extends GLSLShader implements IRenderHook {
		
		private float trans = 0;
		
		public CobWebShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
			
		}

		@Override
		public void beforeRendering(int polyId) {
			
		}

		@Override
		public void onDispose() {
			
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {

			setUniform("alpha", trans / 2f);
			setUniform("random", Ticker.getShaderTime());
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
			
		}

		@Override
		public void setTransparency(float transparent) {
			trans = transparent;
		}

	}
	
	/**
	 * Sends only the shader time as random; transparency is ignored and no alpha uniform is set.
	 */
	private static class SignShader extends GLSLShader implements IRenderHook {
		
		public SignShader(String v, String f) {
			super(v,f);
		}
		
		@Override
		public void afterRendering(int polyId) {
			
		}

		@Override
		public void beforeRendering(int polyId) {
			
		}

		@Override
		public void onDispose() {
			
		}

		@Override
		public boolean repeatRendering() {
			return false;
		}

		@Override
		public void setCurrentObject3D(Object3D object) {

			setUniform("random", Ticker.getShaderTime());
		}

		@Override
		public void setCurrentShader(GLSLShader current) {
			
		}

		@Override
		public void setTransparency(float transparent) {

		}

	}
}
