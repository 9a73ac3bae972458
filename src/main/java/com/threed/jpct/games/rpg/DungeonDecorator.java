/*
 * Loads the textures for four dungeon variants, plus door, dirt pile and stairs, once, when the
 * class is first loaded. Each set is a base texture and a "_normal" texture with the matching
 * height map merged into it. Afterwards, the variant 0 wall and floor textures and their normal
 * maps are registered again under generic "dungeon_wall" and "dungeon_floor" names. The inherited
 * texturesAdded flag is set at the end, so any later call to createDungeonTextures does nothing.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.texture.TextureConfig;
import com.threed.jpct.games.rpg.util.TextureUtils;

public class DungeonDecorator extends AbstractDungeonDecorator {
		
		static {
			// Arguments are the texture name, the file base, the fixed flag for TextureConfig, the
			// file extension, and compressAll; this call reads "dungeon.png", "dungeon_normal.png"
			// and "dungeon_height.png".
			createDungeonTextures("dungeon0_wall","dungeon",false,"png",false);
			createDungeonTextures("dungeon0_floor","dungeon_floor",false,"png",false);
			
			createDungeonTextures("dungeon2_wall","dungeon2",false,"png",false);
			createDungeonTextures("dungeon2_floor","dungeon2_floor",false,"png",false);
			
			createDungeonTextures("dungeon3_wall","dungeon3",false,"png",false);
			createDungeonTextures("dungeon3_floor","dungeon3_floor",false,"png",false);
			
			createDungeonTextures("dungeon4_wall","dungeon4",false,"png",false);
			createDungeonTextures("dungeon4_floor","dungeon4_floor",false,"png",false);
			
			// The door is the only jpg set; door and stairs are the only sets with compressAll
			// true.
			createDungeonTextures("door","door",false,"jpg",true);
			// The dirt pile is the only set loaded with fixed set to true.
			createDungeonTextures("dirt","dirtpile",true,"png",false);
			createDungeonTextures("stairs","stairs",false,"png",true);
			
			TextureManager tm = TextureManager.getInstance();
			
			// These are aliases, not reloads: the generic names point at the same Texture objects
			// registered for variant 0.
			tm.addTexture("dungeon_wall",tm.getTexture("dungeon0_wall"));
			tm.addTexture("dungeon_floor",tm.getTexture("dungeon0_floor"));
			
			tm.addTexture("dungeon_wall_normal",tm.getTexture("dungeon0_wall_normal"));
			tm.addTexture("dungeon_floor_normal",tm.getTexture("dungeon0_floor_normal"));
			
			// Set only after every load above has finished, so the guard in createDungeonTextures
			// skips all further calls.
			texturesAdded = true;
		}
		
		// Extract and prepare textures
		private static void createDungeonTextures(String name,String base, boolean fixed, String type, boolean compressAll) {
			if (!texturesAdded) {
				TextureManager tm = TextureManager.getInstance();
				
				TextureConfig tc = new TextureConfig(fixed,false,false,false);
				ContentManager cm = ManagerProvider.getManager(ContentManager.class);
				
				TextureUtils.add(name,cm.readTexture(base+"."+type,tc));
				// The normal map is read with the same config and extension as the base texture.
				TextureUtils.add(name+"_normal",cm.readTexture(base+"_normal"+"."+type,tc));
				
				Texture height = cm.readTexture(base+"_height"+"."+type,tc);
				
				Texture tex = tm.getTexture(name);
				tex.setMipmap(true);
				tm.getTexture(name+"_normal").setMipmap(true);
				// The height map is merged into the normal map before compress() is called on that
				// normal map.
				TextureUtils.mergeHeightMap(tm.getTexture(name+"_normal"), height);
				tm.getTexture(name+"_normal").compress();
				
				tex.compress();
				
				// Only for compressAll sets: 4bpp is disabled and texture compression is enabled
				// on the base texture.
				if (compressAll) {
					tex.enable4bpp(false);
					tex.setTextureCompression(true);
				}
			}
		}
		
		@Override
		public int getPlatformTransparency(){	
			return 1;
		}
}
