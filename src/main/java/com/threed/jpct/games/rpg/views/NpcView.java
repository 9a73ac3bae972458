/*
 * NPC view that chooses its texture from the NPC's evil state and skips alternate collision meshes
 * for dead NPCs. A base texture name without "_evil" is stored once and copied from the template
 * into clones. Whenever the assigned entity's evil state differs from the variant shown, the
 * texture is switched to the base name, with "_evil" added for evil NPCs.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Npc;

/**
 * View for NPCs. For dead NPCs, the alternate collision mesh is not enabled. Evil NPCs
 * get the "_evil" variant of the texture.
 */
public class NpcView extends AnimatedView {

    private static final long serialVersionUID = 1L;
    
    /**
     * Tracks the variant that is currently applied. It starts false, so a non-evil NPC never
     * causes a texture change.
     */
    private boolean evilTexture = false;
    
    /**
     * The base texture name, stored with any "_evil" part removed.
     */
    private String textureName;    

    /**
     * Constructor.
     * 
     * @param object the Object3D model
     */
    public NpcView(final Object3D object) {
        super(object);
        // Clones receive the template's base name here, which is why setTexture on a clone does
        // not reset it.
        if (object instanceof NpcView) {
            textureName = ((NpcView) object).textureName;
        }
    }

    @Override
    public void setCollisionMeshMode(final boolean useAlternates) {
        if (useAlternates) {
            final Entity entity = getCurrentEntity();
            // For a dead NPC with a collision mesh, the call returns early, so alternates are
            // never turned on. A request to turn alternates off is always passed through.
            if (getCollisionMesh() != null && entity != null && entity instanceof Npc && ((Npc)entity).isDead()) {
                return;
            }
        }
        super.setCollisionMeshMode(useAlternates);
    }
    
    @Override
    public void setTexture(String texture) {
    	super.setTexture(texture);
    	// Only the first texture sets the base name. For example, "orc_evil" stores "orc", and
    	// later evil or normal textures leave it unchanged.
    	if (textureName == null) {
    		textureName = texture.replace("_evil", "");
    	}
    }
    
    @Override
    public void setCurrentEntity(Entity entity) {
    	super.setCurrentEntity(entity);
    	if (entity instanceof Npc) {
    		Npc npc = (Npc)entity;
    		// The texture is only swapped when the evil state changes. For example, an evil NPC on
    		// a view still showing the normal variant gets textureName + "_evil".
    		if (npc.isEvil() != evilTexture) {
    			Logger.log("Npc is evil: "+npc.isEvil());
    			evilTexture = npc.isEvil();
    			setTexture(textureName+(npc.isEvil() ? "_evil" : ""));
    		}
    	}
    }
}
