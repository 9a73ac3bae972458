/*
 * Weapon view that follows its bound entity each frame and draws its texture in two layers: a base
 * texture plus a coloring layer picked from the entity's color. The layer is rebuilt only when the
 * entity's ARGB color code changes, and stripping is turned off for these views.
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.util.Coloring;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

public abstract class WeaponView extends ViewObject{

	private static final long serialVersionUID = 1L;

	/**
	 * Name from the last setTexture(String); when null, the first polygon's texture is the base
	 * layer.
	 */
	private String baseTexture=null;
    /**
     * ARGB code of the color layer now applied; 0 means none. Since a missing entity or color also
     * gives 0, nothing is rebuilt until a colored entity arrives.
     */
    private int layerTexture=0;
	
    public WeaponView(Object3D base) {
        super(base);        
    }
	
    public void setTexture(String texture){
    	baseTexture=texture;
    	super.setTexture(texture);
    	setAllTextures();
    }
    
    @Override
    public void strip(){
    	// Weapon views are never stripped.
    }
    
    public void setAllTextures(){
    	setAllTextures(null);
    }
    
    public void setAllTextures(Entity res){
    	int code=(res==null || res.getColor()==null)? 0: res.getColor().getARGB();
		
		if (layerTexture!=code){                               
			Logger.log("Setting new texture for weapon: "+code+"/"+baseTexture);                
			String name=Coloring.getTextureName(res);                                
			TextureManager tm=TextureManager.getInstance();
			int btex;
			
			if (baseTexture != null) {
				btex=tm.getTextureID(baseTexture);
			} else {
				btex=getPolygonManager().getPolygonTexture(0);
			}
			
			// Layer 0 is the base texture and layer 1 the coloring texture from Coloring.
			TextureInfo ti=new TextureInfo(btex);
			ti.add(tm.getTextureID(name), 1);
			super.setTexture(ti);                
			layerTexture=code;                
		}
    }
    
    /**
     * Synchronized like the getter, so process() reads the entity under the same lock used to set
     * it.
     */
    public synchronized void setCurrentEntity(Entity currentEntity){
        super.setCurrentEntity(currentEntity);
    }
    
    public synchronized Entity getCurrentEntity() {
        return super.getCurrentEntity();
    }
    
    public void process(long time, SmokeCloudManager scm, SimpleVector playerPosition){    	
    	Entity weapon=getCurrentEntity();    	
    	if (weapon!=null){
			clearTranslation();
			translate(weapon.getPosition());
			// Scale goes to 1 before the rotation matrix is overwritten and back afterwards; e.g.
			// at entity scale 2 the view goes to 1, takes the entity rotation, then returns to 2.
			if (weapon.getScale()!=1f) setScale(1f);
			getRotationMatrix().setTo(weapon.getRotation());                
			if (weapon.getScale()!=1f) setScale(weapon.getScale());            			
			setAllTextures(weapon);    	
	        enableLazyTransformations();    				
    	}
    }

}
