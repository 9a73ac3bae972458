/*
 * Entity is the base state for every world object: placement, rendering hints, collision and
 * blocking state, combat numbers, child entities and carried items, plus binary save and load.
 * Changes to position, rotation, active flag and source on the parent are pushed down to every
 * child. addChildEntity copies the parent's current values onto a newly added child. The process
 * overloads and the hit, recycle and itemExchangeDone hooks are empty here for subclasses to
 * override. persist and restore handle the same field sequence and must change together.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceCache;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Entity implements Persistable {

	public static final int AUTO_ID_MIN = 100000;
	
	/**
	 * This is a single static counter shared by all entity types. Each named constructor takes the
	 * next value, so the first auto id is 100000 and the following ones are 100001, 100002, and so
	 * on.
	 */
	private static int curId = AUTO_ID_MIN;
	
	/**
	 * This stays -1 for the no-arg constructor until setId or restore assigns a value.
	 */
	private int id = -1;
	private int locationTarget = -1;
	private String viewName = null;
	private SimpleVector position = new SimpleVector();
	private Matrix rotation = new Matrix();
	private float maxDistance = 0f;
	private int transparency = -1;

	private boolean fadeable = true;
	private float collisionDistance = -1;
	/**
	 * This is kept in step with collisionDistance only by setCollisionDistance. While unset, both
	 * hold -1, so the square is -1 rather than 1.
	 */
	private float collisionDistanceSquare = -1;
	/**
	 * -1 means not blocked. Any other value is the Ticker time at which blocking began.
	 */
	private long blocked = -1;

	private boolean collider = true;
	private boolean pickable = false;
	private boolean omni = false;
	
	private EntityGroup group = null;

	private ViewObject view = null;
	private List<AttachableEntity> children = null;
	private List<Item> attachedItems = null;
	private List<Item> clonedItems = null;
	
	private boolean ignoreAngle = false;
	private int damage = 0;
	private int protection = 0;
	
	private int weight = 0;
	
	private EntityData entityData = null;
	private boolean passable = false;
	
	private float scale = 1f;
	
	protected boolean active = true;
	protected int source = 0;
	protected float reach = 0f;
	protected boolean sourceless = false;
	protected RGBColor color = null;
	
	protected boolean flipped = false;
	
	public Entity() {
	}
	
	public Entity(String name) {
		viewName = name;
		id = curId++;
	}
	
	public Entity(String name, int item) {
		viewName = name;
		// The blueprint item is attached before the id is taken from the counter.
		addItem(ItemBlueprints.getItem(item));
		id = curId++;
	}
	
	public void setViewName(String name) {
		viewName = name;
	}
	
	public String getViewName() {
		return viewName;
	}
	
	public float getDistance(SimpleVector point) {
		return position.distance(point);
	}
	
	public void setPosition(SimpleVector pos) {
		// The value is copied into the entity's own vector. Every child receives the same absolute
		// position, not an offset from the parent.
		position.set(pos);
		List<AttachableEntity> lst = children;
		if (lst != null) {
			int len = lst.size();
			for (int i = 0; i < len; i++) {
				lst.get(i).setPosition(pos);
			}
		}
	}

	public SimpleVector getPosition() {
		// This returns the live vector. Changing it in place moves this entity but not its
		// children.
		return position;
	}
	
	public void setRotation(Matrix rot) {
		// The matrix is stored by reference and given to every child, so parent and children share
		// one Matrix instance. Changing it in place affects all of them.
		rotation = rot;
		List<AttachableEntity> lst = children;
		if (lst != null) {
			int len = lst.size();
			for (int i = 0; i < len; i++) {
				lst.get(i).setRotation(rot);
			}
		}		
	}
	
	public void translate(SimpleVector tran) {
		// The same delta is applied to each child, so children that were placed at offsets keep
		// those offsets.
		position.add(tran);
		List<AttachableEntity> lst = children;
		if (lst != null) {
			int len = lst.size();
			for (int i = 0; i < len; i++) {
				lst.get(i).translate(tran);
			}
		}				
	}
	
	public void translate(float x, float y, float z) {
		position.x += x;
		position.y += y;
		position.z += z;
		List<AttachableEntity> lst = children;
		if (lst != null) {
			int len = lst.size();
			for (int i = 0; i < len; i++) {
				lst.get(i).translate(x, y, z);
			}
		}				
	}
	
	public Matrix getRotation() {
		return rotation;
	}
	
	public void setMaxDistance(float dist) {
		maxDistance = dist;
	}
	
	public float getMaxDistance() {
		return maxDistance;
	}

	public void setTransparency(int trans) {
		transparency = trans;
	}

	public int getTransparency() {
		return transparency;
	}

	public void setFadeable(boolean fade) {
		fadeable = fade;
	}

	public boolean isFadeable() {
		return fadeable;
	}
	
	public void attachView(ViewObject view) {
		this.view = view;
	}

	public ViewObject getView() {
		return view;
	}
	
	public void detachView() {
		view = null;
	}
	
	public boolean isVisible() {
		return (view != null);
	}
	
	public float getScale() {
		return scale;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public void setActive(boolean active) {
		this.active = active;
		List<AttachableEntity> lst = children;
		if (lst != null) {
			int len = lst.size();
			for (int i = 0; i < len; i++) {
				lst.get(i).setActive(active);
			}
		}					
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setCollisionDistance(float collisionDistance) {
		this.collisionDistance = collisionDistance;
		// Storing the square lets distance checks compare against squared lengths. For example,
		// 3000 is stored as 9,000,000.
		collisionDistanceSquare = collisionDistance*collisionDistance;
	}
	
	public float getCollisionDistance() {
		return collisionDistance;
	}
	
	public float getCollisionDistanceSquare() {
		return collisionDistanceSquare;
	}

	public List<AttachableEntity> getChildEntities() {
		return children;
	}
	
	/**
	 * The list is created lazily, and adding the same child twice does nothing. A new child gets
	 * the parent's position, rotation, active flag and attachment, and gets the source only when
	 * the source is non-zero.
	 */
	public void addChildEntity(AttachableEntity child) {
		if (children == null) {
			children = new ArrayList<AttachableEntity>(1);
		}
		if (!children.contains(child)) {
			children.add(child);
			child.setPosition(position); 
            child.setRotation(rotation);
            child.attach(this);
            if (source != 0) {
            	child.setSource(source);
            }
            child.setActive(active);
		}
	}

	public void removeChildEntity(AttachableEntity child) {
		if (children == null) {
			return;
		}
		// detach is called even when the child was not in the list.
		children.remove(child);
		child.detach();			
	}
	
	public void clearChildEntities() {
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			children.get(i).detach();
		}
		children.clear();
	}
	
	public boolean hasChildren() {
		return (children != null && children.size() > 0);
	}
	
	public long getBlockEventTime() {
		// When the entity is not blocked, this returns the current time. When it is blocked, it
		// returns the time blocking began.
		return blocked == -1 ? Ticker.getTime() : blocked;
	}
	
	public void unblock() {
		// This stores a large negative time instead of -1. isBlocked therefore still returns true,
		// and getBlockEventTime returns a time far in the past.
		blocked = -9999999l;
	}
	
	public void setBlocked(boolean blocked) {
		if (blocked) {
			this.blocked = Ticker.getTime();
		} else {
			this.blocked = -1;
		}
	}
	
	public boolean isBlocked() {
		return blocked != -1;
	}
	
	public boolean isFlipped() {
		return flipped;
	}
	
	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
	public void setCollider(boolean collider) {
		this.collider = collider;
		ViewObject obj = view;
		if (obj != null && !collider) {
			// Called only when collider is set to false.
			obj.ignoreCollisions();
		}
	}
	
	public boolean isCollider() {
		return collider;
	}

	public void setPickable(boolean pickable) {
		this.pickable = pickable;
	}

	public boolean isPickable() {
		return pickable;
	}

	public void setOmni(boolean omni) {
		this.omni = omni;
	}

	public boolean isOmni() {
		return omni;
	}
	
	public void setGroup(EntityGroup group) {
		this.group = group;
	}

	public EntityGroup getGroup() {
		return group;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public List<Item> getItems() {
		return attachedItems;
	}

	public List<Item> getClonedItems() {
		return clonedItems;
	}
	
	public boolean isCollectable() {
		return (attachedItems != null && attachedItems.size() > 0);
	}

	/**
	 * Items are compared with contains, so an item already in the list is not added a second time.
	 */
	public void addItem(Item item) {
		if (attachedItems == null) {
			attachedItems = new ArrayList<Item>(1);
		}
		
		if (!attachedItems.contains(item)) {
			attachedItems.add(item);
		}
	}

	public void removeItem(Item item) {
		if (attachedItems != null) {
			attachedItems.remove(item);
		}
	}

	public void removeAllItems() {
		if (attachedItems != null) {
			attachedItems.clear();
		}
	}
	
	/**
	 * Each call replaces clonedItems with fresh copies made by cloneItemWithCount. An empty item
	 * list produces an empty cloned list. A null item list leaves clonedItems unchanged.
	 */
	public void cloneItems() {
		if (attachedItems == null) {
			return;
		} else {
			clonedItems = new ArrayList<Item>();
			Iterator<Item> it = attachedItems.iterator();
			while (it.hasNext()) {
				Item item = it.next();
				clonedItems.add(item.cloneItemWithCount());
			}
			Logger.log(clonedItems+" items cloned!");
		}
	}
	
	public void setSource(int source) {
		// The source is stored first and then pushed to every child. addChildEntity passes it on
		// only when it is non-zero.
		this.source = source;
		if (children != null) {
			int len = children.size();
			for (int i = 0; i < len; i++) {
				children.get(i).setSource(source);
			}
		}
	}
	
	public int getSource() {
		return source;
	}
	
	public void setIgnoreAngle(boolean ignore) {
		ignoreAngle = ignore;
	}
	
	public boolean isIgnoreAngle() {
		return ignoreAngle;
	}
	
	public void setDamage(int damage) {
		this.damage = damage;
	}
	
	public int getDamage() {
		return damage;
	}
	
	public void setEntityData(EntityData data) {
		entityData = data;
	}
	
	public EntityData getEntityData() {
		return entityData;
	}
	
	public void setPassable(boolean passable) {
		this.passable = passable;
	}
	
	public boolean isPassable() {
		return passable;
	}
	
	public float getReach() {
		return reach;
	}
	
	public void setReach(float reach) {
		this.reach = reach;
	}
	
	public boolean isSourceless() {
		return sourceless;
	}
	
	public void setSourceless(boolean sourceless) {
		this.sourceless = sourceless;
	}
	
	public void process(AbstractLocation location, Player player, long time) {
	}

	public void process(AbstractLocation location, FastList<ViewObject> objects, Player player, long time) {
	}
	
	public boolean isSticky() {
		return true;
	}
	
	public boolean isSilent() {
		return false;
	}
	
	public float getAngleMul() {
		return 1;
	}
	
	public void recycle() {
	}
	
	public void hit() {
	}
	
	public void itemExchangeDone() {
	}
	
	/**
	 * Only scalar state is written here. The flag at the end tells restore whether to read the two
	 * item lists that follow.
	 */
	public void persist(PersistorStream out) throws Exception {
		out.write(id);
		out.write(viewName);
		out.write(position);
		out.write(rotation);
		out.write(maxDistance);
		out.write(transparency);
		out.write(fadeable);
		out.write(collisionDistance);
		out.write(collisionDistanceSquare);
		out.write(blocked);
		out.write(collider);
		out.write(pickable);
		out.write(omni);
		out.write(ignoreAngle);
		out.write(damage);
		out.write(protection);
		out.write(passable);
		out.write(scale);
		out.write(active);
		out.write(source);
		out.write(reach);
		out.write(sourceless);
		out.write(weight);
		
		// The flag is true when either list exists, so restore then expects both lists, attached
		// first and cloned second.
		if (attachedItems != null || clonedItems != null) {
			out.write(true);
		} else {
			out.write(false);
		}
	}
	
	/**
	 * Fields must be read in exactly the order persist writes them.
	 */
	public void restore(RestorerStream in, PersistenceContext ctx) throws Exception {
		id = in.readInt();
		viewName = in.readString();
		position.set(in.readVector());
		rotation.setTo(in.readMatrix());
		maxDistance = in.readFloat();
		transparency = in.readInt();
		fadeable = in.readBoolean();
		collisionDistance = in.readFloat();
		collisionDistanceSquare = in.readFloat();
		// The saved time passes through ctx.adjustTime, which keeps the block start in step with
		// the restored clock.
		blocked = ctx.adjustTime(in.readLong());
		collider = in.readBoolean();
		pickable = in.readBoolean();
		omni = in.readBoolean();
		ignoreAngle = in.readBoolean();
		damage = in.readInt();
		protection = in.readInt();
		passable = in.readBoolean();
		scale = in.readFloat();
		setActive(in.readBoolean()); //make sure attached meshes are properly handled
		// setSource, like setActive above, passes the value on to any child entities.
		setSource(in.readInt());
		reach = in.readFloat();
		sourceless = in.readBoolean();
		weight = in.readInt();

		boolean hasItems = true;
		
		// Version 1 data has no item flag and always contains the item lists
		if (ctx.getVersion() != 1) {
			hasItems = in.readBoolean();
		}
			
		if (hasItems) {
			PersistableList pList = (PersistableList)Restorer.restoreNext(in, ctx);
			
			// An empty or null list is returned to PersistenceCache and the field is set to null.
			// An empty list that was saved therefore comes back as null.
			if (pList != null && pList.size() > 0) {
				Logger.log("Reading attached items: "+pList.size());
				attachedItems = new ArrayList<Item>();
				Iterator<Persistable> it = pList.iterator();
				while (it.hasNext()) {
					Item item = (Item)it.next();
					attachedItems.add(item);
				}
			} else {
				PersistenceCache.putInstance(pList);
				attachedItems = null;
				Logger.log("No attached items!");
			}
	
			pList = (PersistableList)Restorer.restoreNext(in, ctx);
			
			if (pList != null && pList.size() > 0) {
				Logger.log("Reading cloned items: "+pList.size());
				clonedItems = new ArrayList<Item>();
				Iterator<Persistable> it = pList.iterator();
				while (it.hasNext()) {
					Item item = (Item)it.next();
					clonedItems.add(item);
				}
			} else {
				PersistenceCache.putInstance(pList);
				clonedItems = null;
				Logger.log("No cloned items!");
			}
		}else{
			clonedItems = null;
			attachedItems = null;
		}
	}
	
	/**
	 * The list order, attached items first and then cloned items, matches the order in which
	 * restore reads them. When both lists are null, the result is empty.
	 */
	public java.util.List<Persistable> getPersistableChildren() {
		List<Persistable> out = new ArrayList<Persistable>();
		if (attachedItems != null || clonedItems != null) {
			out.addAll(PersistableFactory.getPersistableList(attachedItems));
			out.addAll(PersistableFactory.getPersistableList(clonedItems));
		}
		return out;
	}
	
	public void setLocationTarget(int target) {
		locationTarget = target;
	}
	
	public int getLocationTarget() {
		return locationTarget;
	}
	
	public void setProtection(int protection) {
		this.protection = protection;
	}
	
	public int getProtection() {
		return protection;
	}
	
	public RGBColor getColor() {
		return color;
	}

	public void setColor(RGBColor color) {
		this.color = color;
	}
	
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public int getWeight() {
		return weight;
	}
	
}
