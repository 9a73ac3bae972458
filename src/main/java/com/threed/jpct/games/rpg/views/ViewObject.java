/*
 * Base scene object for game entities, built on the engine's Object3D. A view is cloned from a
 * template with createClone(), put into an XWorld by addToWorld(), which builds and compiles it
 * and attaches a hidden collision mesh as a child. It is then bound to an Entity with
 * setCurrentEntity() and reset() or align(), and shown or hidden as needed. Collision mode and
 * optimization set on the view are copied to its collision mesh. Subclasses hook in through
 * process(), postCreate() and getChild().
 */
package com.threed.jpct.games.rpg.views;

import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.views.transients.SmokeCloudManager;

public class ViewObject extends Object3D {

    private static final boolean SHOW_COLLISION_MESHES=false;   
    
    private static final long serialVersionUID = 1L;
    /**
     * Created at most once per view; it stays null unless one of the createCollisionMesh methods
     * runs.
     */
    private CollisionMesh collisionMesh=null;
    private Entity currentEntity=null;
    private XWorld world=null;
    private boolean shadowCaster=false;
    private SimpleVector shadowNormal=null;
    private boolean hasShadow=false;
    /**
     * Kept here because getCollisionMode() returns this value rather than asking the superclass.
     */
    private int collisionMode=COLLISION_CHECK_NONE;
    private int payLoad=0;
    
    protected float radius;
    
    /**
     * With cloneMesh true the source mesh gets locked, so the template's mesh stays as it is while
     * copies exist.
     */
    public ViewObject(Object3D model, boolean cloneMesh) {
        super(model, cloneMesh);
        if (cloneMesh) model.getMesh().setLocked(true);
        setCollisionOptimization(true);
    }
    
    public ViewObject(Object3D model) {
        this(model, true);
        model.getMesh().setLocked(true);
    }
    
    /**
     * Copy path for clones: the source's mesh is cloned and locked, and a new collision mesh is
     * made only if the source has one. A later createCollisionMesh() call on the clone then does
     * nothing.
     */
    public ViewObject(ViewObject view){
    	this(view, true);
        view.getMesh().setLocked(true);
        if (view.collisionMesh != null){
        	createCollisionMesh();
        }
    }
    
    public void createCollisionMesh(){
        createCollisionMesh(1f);        
    }
    
    /**
     * The null check makes repeated calls harmless; scale and subdivision matter only on the first
     * call.
     */
    public void createCollisionMesh(float scale){
        if (collisionMesh==null){
            collisionMesh=CollisionMeshFactory.createCollisionMesh(this,scale);            
        }
    }
    
    public void createCollisionMesh(float scale, float subdivision){
        if (collisionMesh==null){
            collisionMesh=CollisionMeshFactory.createCollisionMesh(this,scale,subdivision);            
        }
    }
    
    public CollisionMesh getCollisionMesh(){
        return collisionMesh;
    }
    
    /**
     * Must be implemented to create a fully cloned copy of the view. Only geometry data
     * and attributes need to be cloned. Compiled data and textures are done by addToWorld().
     */
    public ViewObject createClone(){
    	return new ViewObject(this);
    }
    
    public void build(){
    	// Geometry indices are forced before building, so this flag is set on every build path,
    	// addToWorld() included.
    	forceGeometryIndices(true);
    	super.build();
    }
    
    public void setCollisionMode(int mode){
        collisionMode=mode;
        super.setCollisionMode(mode);
        // Set the mode after the collision mesh exists, or the mesh will not get it.
        if (collisionMesh!=null) collisionMesh.setCollisionMode(mode);
    }
    
    public int getCollisionMode(){
        return collisionMode;
    }
    
    public void setCollisionOptimization(boolean optimize){
        super.setCollisionOptimization(optimize);
        if (collisionMesh!=null) collisionMesh.setCollisionOptimization(optimize);
    }
    
    /**
     * Toggles debug display between the model and its collision mesh. Nothing happens without a
     * collision mesh or a bound entity.
     */
    public void setCollisionMeshMode(boolean show){
        if (collisionMesh!=null && currentEntity!=null){
	            if (show){
	                setVisibility(false);
	                collisionMesh.setVisibility(true);
	            } else {
	                setVisibility(true);
	                collisionMesh.setVisibility(false);
	            }
            }
   }
    
    
    /**
     * The world reference is cleared even when world is null, and each removal is checked first,
     * so calling this twice is harmless.
     */
    public void removeFromWorld(XWorld world){                      
        setWorld(null);
        if (world!=null) {
	        if (world.containsObject(this)){
	            world.removeObject(this);
	        }
	        if (collisionMesh != null && world.containsObject(collisionMesh)){
	            world.removeObject(this.collisionMesh);
	        }
        }
        Logger.log("View #"+getID()+" removed from the world!", 3);      
    } 
        
    /**
     * Unlike addToWorld(), this skips build and compile, and it checks the parent link so the
     * collision mesh is not parented twice.
     */
    public void readdToWorld(XWorld world) {
    	world.addObject(this);
    	setWorld(world);
    	Logger.log("View #"+getID()+" re-added to the world!", 3);
    	if (collisionMesh != null) {
    			world.addObject(this.collisionMesh);
    			collisionMesh.setVisibility(false);
    			if (!collisionMesh.hasParent(this)){
    				collisionMesh.addParent(this);
    			}
    	}
    }
    
    /**
     * Animated views compile with dynamic data and keep their own. Static views share compiled
     * data with the original, share its textures unless AlternateViews gives the original an
     * alternate version, then compile and strip. Sharing has to happen before compile().
     */
    public void addToWorld(XWorld world, ViewObject original){
    	build();
    	
    	if (getAnimationSequence()!=null){
    		compile(true);
    	} else {
    		shareCompiledData(original);
    		if (!AlternateViews.hasAlternateVersion(original)) {
    			shareTextureData(original);
    		}
    		compile();
    		strip();
    	}
    	
        // New views start hidden, and show() makes them visible once bound to an entity.
        setVisibility(false);
        world.addObject(this);
        setWorld(world);
        setRotationPivot(original.getRotationPivot());
        Logger.log("View #" + getID() + " added to the world!", 3);
        if (collisionMesh!=null){
            world.addObject(collisionMesh);
            collisionMesh.setVisibility(false);
            // Parenting makes the collision mesh follow this view's transformations.
            collisionMesh.addParent(this);
        }
    }
    
    /**
     * Puts the view back to the entity's position and rotation at scale 1, dropping any earlier
     * translation.
     */
    public void reset(Entity entity){
        clearTranslation();
        translate(entity.getPosition());
        setScale(1f);               
        getRotationMatrix().setTo(entity.getRotation());
        enableLazyTransformations();        
    }

    public void show(){
        setVisibility(true);        
    }
    
    /**
     * Unbinds the entity and resets scale and shadow so the view can be reused for another entity.
     */
    public void hide(){
        setVisibility(false);  
        setCurrentEntity(null);
        setScale(1f);
        setHasShadow(false);
        if (collisionMesh!=null) collisionMesh.setVisibility(false);
    }   
    
    public void ignoreCollisions(){
        setCollisionMode(COLLISION_CHECK_NONE);
    }
    
    public void setCurrentEntity(Entity currentEntity){            
        // Scale is only applied when a different, non-null entity is bound; a scale of zero or
        // below becomes 1, e.g. 0 gives 1 and 2.5 stays 2.5. Rebinding the same entity leaves the
        // scale alone.
        if (currentEntity!=null && currentEntity!=this.currentEntity){
            setScale(currentEntity.getScale()<=0?1f:currentEntity.getScale());        
        }        
        this.currentEntity=currentEntity;                                       
    }
    
    public Entity getCurrentEntity() {
        return currentEntity;
    }
    
    public void align(){
        if (currentEntity!=null) {
            getRotationMatrix().setTo(currentEntity.getRotation());
            enableLazyTransformations();
        }
    }                

    public void setWorld(XWorld world) {
        if (world!=null) Logger.log("View #"+getID()+" assigned to a world!", 3);
        this.world = world;
    }

    public XWorld getWorld() {
        return world;
    }
    
    public void setShadowCaster(boolean shadowCaster) {
        this.shadowCaster = shadowCaster;
        // A shadow normal vector is made on first enable; turning shadows off keeps it.
        if (shadowCaster && shadowNormal==null) shadowNormal=new SimpleVector(); 
    }

    public boolean isShadowCaster() {
        return shadowCaster;
    }        
    
    public void setShadowNormal(SimpleVector shadowNormal) {
        this.shadowNormal = shadowNormal;
    }

    public SimpleVector getShadowNormal() {
        return shadowNormal;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public boolean isHasShadow() {
        return hasShadow;
    }

    public int getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(int payLoad) {
        this.payLoad = payLoad;
    }

	public float getRadius() {
		// The stored radius is unscaled, e.g. radius 2 at scale 1.5 returns 3.
		float result = radius * getScale();
		return result;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	/**
	 * Computed only when no radius is set yet, as the largest distance in x or z from the center
	 * to the bounding box (min/max x at 0/1, z at 4/5); y is ignored. E.g. x from -1 to 3 and z
	 * from -2 to 2 around center 0 give max(1, 3, 2, 2) = 3.
	 */
	protected void calculateRadius() {
		if (radius == 0f) {
			float[] bb = getMesh().getBoundingBox();
			SimpleVector center = getCenter();
			radius = Math.max(Math.abs(bb[0] - center.x), Math.abs(bb[1] - center.x));
			radius = Math.max(radius, Math.max(Math.abs(bb[4] - center.z), Math.abs(bb[5] - center.z)));
			Logger.log("Radius of " + this.getClass().getSimpleName() + ": " + radius);
		}
	}
	
    /**
     * Hook for subclasses, called with elapsed time and the player position; here it does nothing.
     */
    public void process(long time, SmokeCloudManager scm, SimpleVector playerPosition){}
    
    public void postCreate(Entity entity){ }

	/**
	 * Views without a child object return null.
	 */
	public ViewObject getChild() {
		return null;
	}
	
}
