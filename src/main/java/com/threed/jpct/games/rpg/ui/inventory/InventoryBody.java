/*
 * Builds and runs the equipment tab of the inventory window: a group of slot images, each holding
 * a GridGroup drop target, with nine equipment slots, a mouth slot for consuming and a hand slot
 * for dropping. The setters place an item's view in a slot and record the item on that slot's
 * BodyDragger, and the getters read it back from there. Item views dragged onto a slot are handled
 * by that slot's listener. BodyDragger equips or swaps items against the shared inventories, while
 * Consumer and Dropper remove items and queue them in toEat and toDrop. process() empties those
 * queues on each call and re-marks conflicting hand combinations, so callers must read the queues
 * before calling it again.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.rpg.alchemy.Mixer;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.inventory.Inventory;
import com.threed.jpct.games.rpg.inventory.InventoryTypes;
import com.threed.jpct.games.rpg.util.FastList;

import java.util.ArrayList;
import java.util.List;

/**
 * Controlling the body/equipment tab of the inventory window. The actual
 * inventory supports multiple inventories at the same time. Therefore, it isn't
 * clear which of them is the real owner of this item.
 */
public class InventoryBody {
	/**
	 * Highlight colour that process() sets as the additional colour of a hand item whose pairing
	 * with the other hand conflicts.
	 */
	private static RGBColor red = new RGBColor(150, 30, 30);

	private Group body = null;
	private Image bodyImg = null;
	private Image bodyBackImg = null;

	private Image head = null;
	private GridGroup headGrid = null;

	private Image leftHand = null;
	private GridGroup leftHandGrid = null;

	private Image rightHand = null;
	private GridGroup rightHandGrid = null;

	private Image legs = null;
	private GridGroup legsGrid = null;

	private Image torso = null;
	private GridGroup torsoGrid = null;

	private Image feet = null;
	private GridGroup feetGrid = null;

	private Image leftRing = null;
	private GridGroup leftRingGrid = null;

	private Image rightRing = null;
	private GridGroup rightRingGrid = null;

	private Image necklace = null;
	private GridGroup necklaceGrid = null;

	private Image mouth = null;
	private GridGroup mouthGrid = null;

	private Image hand = null;
	private GridGroup handGrid = null;

	private InventoryWindow parent = null;

	/**
	 * Filled by Consumer drops and emptied at the start of every process() call;
	 * getConsumptionList returns this same list object.
	 */
	private List<Item> toEat = new ArrayList<Item>();
	/**
	 * Filled by Dropper drops and emptied at the start of every process() call; getDropList
	 * returns this same list object.
	 */
	private List<Item> toDrop = new ArrayList<Item>();

	/**
	 * BodyDragger.drop searches these in array order for a swap position, and each of them is
	 * cleared of an item that gets equipped, consumed or dropped.
	 */
	private final Inventory[] inventories;

	/**
	 * Creates a new instance of the body inside the inventory window
	 * 
	 * @param parent
	 *            the inventory window to display the body on
	 * @param inventories
	 *            the inventories the equipped items belong to
	 * @param x
	 *            the top left x position of the body
	 * @param y
	 *            the top left y position of the body
	 */
	public InventoryBody(InventoryWindow parent, Inventory[] inventories, int x, int y) {
		this.inventories = inventories;
		this.parent = parent;
		body = new Group(x, y, 166, 308);
		// The backdrop is placed at a negative offset and is larger than the body image, so it
		// extends past the group's top-left corner on every side.
		body.add(bodyBackImg = new Image((int) (-30 * InventoryConfig.scale), (int) (-10 * InventoryConfig.scale),
				(int) (228 * InventoryConfig.scale), (int) (330 * InventoryConfig.scale), 0, 0,
				InventoryTextures.BODY_BACK.getWidth(), InventoryTextures.BODY_BACK.getHeight(),
				InventoryTextures.BODY_BACK));
		bodyBackImg.setTransparency(100);
		body.add(bodyImg = new Image(0, 0, (int) (166 * InventoryConfig.scale), (int) (308 * InventoryConfig.scale), 60,
				0, 136, 256, InventoryTextures.BODY_IMAGE));
		bodyImg.setTransparency(100);
		parent.getWindow().add(body);

		Texture slotTex = InventoryTextures.SELECTOR;
		// Equipment slot size follows the global scale. At scale 1.5, xW is (int) 91.5 = 91 and yH
		// is 90.
		int yH = (int) (60 * InventoryConfig.scale);
		int xW = (int) (61 * InventoryConfig.scale);

		int selW = (int) (55 * InventoryConfig.scale);
		int selH = (int) (55 * InventoryConfig.scale);

		// Mouth and hand slots use their own textures and the smaller selW/selH size instead of
		// the shared selector texture.
		mouth = new Image((int) (127 * InventoryConfig.scale), (int) (0 + 3 * InventoryConfig.scale), selW, selH, 0, 0, 64, 64,
				InventoryTextures.MOUTH);
		mouth.setTransparency(100);
		// The grid sits 4 scaled pixels inside its slot image; every slot below uses the same
		// inset.
		mouthGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), selW, selH, 10, 2);
		mouth.add(mouthGrid);
		mouthGrid.setGrid(selW, selH);
		body.add(mouth);

		hand = new Image((int) (127 * InventoryConfig.scale), (int) (256 * InventoryConfig.scale), selW, selH, 0, 0, 64, 64,
				InventoryTextures.HAND);
		hand.setTransparency(100);
		// Unlike the fixed type arguments given to the other grids, the drop slot accepts whatever
		// InventoryTypes reports as droppable.
		handGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), selW, selH, InventoryTypes
				.getDropableTypes());
		hand.add(handGrid);
		handGrid.setGrid(selW, selH);
		body.add(hand);

		head = new Image((int) (58 * InventoryConfig.scale), (int) (0 + 2 * InventoryConfig.scale),
				xW, yH, 0, 0, 32, 32, slotTex);
		head.setTransparency(20);
		headGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 5);
		head.add(headGrid);
		headGrid.setGrid(xW, yH);
		body.add(head);

		necklace = new Image((int) (-13 * InventoryConfig.scale), (int) (0 + 2 * InventoryConfig.scale),
				xW, yH, 0, 0, 32, 32, slotTex);
		necklace.setTransparency(20);
		necklaceGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 4);
		necklace.add(necklaceGrid);
		necklaceGrid.setGrid(xW, yH);
		body.add(necklace);

		torso = new Image((int) (58 * InventoryConfig.scale), (int) (75 * InventoryConfig.scale), xW,
				yH, 0, 0, 32, 32, slotTex);
		torso.setTransparency(20);
		torsoGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 6);
		torso.add(torsoGrid);
		torsoGrid.setGrid(xW, yH);
		body.add(torso);

		legs = new Image((int) (58 * InventoryConfig.scale),
				(int) (160 * InventoryConfig.scale), xW, yH, 0, 0, 32, 32, slotTex);
		legs.setTransparency(20);
		legsGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 8);
		legs.add(legsGrid);
		legsGrid.setGrid(xW, yH);
		body.add(legs);

		feet = new Image((int) (58 * InventoryConfig.scale),
				(int) (250 * InventoryConfig.scale), xW, yH, 0, 0, 32, 32, slotTex);
		feet.setTransparency(20);
		feetGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 7);
		feet.add(feetGrid);
		feetGrid.setGrid(xW, yH);
		body.add(feet);

		rightHand = new Image((int) (-13 * InventoryConfig.scale),
				(int) (130 * InventoryConfig.scale), xW, yH, 0, 0, 32, 32, slotTex);
		rightHand.setTransparency(20);
		// Both hand grids get the same type arguments, so one item can go in either hand. The
		// sibling link set in setListeners stops both hands holding the same type.
		rightHandGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 1, 12);
		rightHand.add(rightHandGrid);
		rightHandGrid.setGrid(xW, yH);
		body.add(rightHand);

		leftHand = new Image((int) (126 * InventoryConfig.scale),
				(int) (130 * InventoryConfig.scale), xW, yH, 0, 0, 32, 32, slotTex);
		leftHand.setTransparency(20);
		leftHandGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 1, 12);
		leftHand.add(leftHandGrid);
		leftHandGrid.setGrid(xW, yH);
		body.add(leftHand);

		rightRing = new Image((int) (-13 * InventoryConfig.scale),
				(int) (195 * InventoryConfig.scale), xW, yH, 0, 0, 32, 32, slotTex);
		rightRing.setTransparency(20);
		rightRingGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 3);
		rightRing.add(rightRingGrid);
		rightRingGrid.setGrid(xW, yH);
		body.add(rightRing);

		leftRing = new Image((int) (126 * InventoryConfig.scale),
				(int) (195 * InventoryConfig.scale), xW, yH, 0, 0, 32, 32, slotTex);
		leftRing.setTransparency(20);
		leftRingGrid = new GridGroup((int) (4 * InventoryConfig.scale), (int) (4 * InventoryConfig.scale), xW, yH, 3);
		leftRing.add(leftRingGrid);
		leftRingGrid.setGrid(xW, yH);
		body.add(leftRing);
		// Must run last, because it dereferences every grid created above.
		setListeners();
	}

	/**
	 * Makes comp draggable onto all eleven body grids; whether a drop is accepted is decided later
	 * by each grid's listener. Called for every view created in registerView and for every
	 * split-off view in BodyDragger.drop.
	 */
	public void setDragSource(GUIComponent comp) {
		comp.addDragTarget(headGrid);
		comp.addDragTarget(necklaceGrid);
		comp.addDragTarget(torsoGrid);
		comp.addDragTarget(legsGrid);
		comp.addDragTarget(feetGrid);
		comp.addDragTarget(rightHandGrid);
		comp.addDragTarget(leftHandGrid);
		comp.addDragTarget(rightRingGrid);
		comp.addDragTarget(leftRingGrid);
		comp.addDragTarget(mouthGrid);
		comp.addDragTarget(handGrid);
	}

	/**
	 * Each equipment grid gets its own BodyDragger, which also stores that slot's item, so the
	 * getters below depend on these listeners being installed.
	 */
	private void setListeners() {
		headGrid.setListener(new BodyDragger());
		necklaceGrid.setListener(new BodyDragger());
		torsoGrid.setListener(new BodyDragger());
		legsGrid.setListener(new BodyDragger());
		feetGrid.setListener(new BodyDragger());
		// The two hand draggers point at each other; the second link is set afterwards because
		// neither exists when the first one is built.
		BodyDragger tmpLeft = new BodyDragger();
		BodyDragger tmpRight = new BodyDragger(tmpLeft);
		tmpLeft.setSibling(tmpRight);
		rightHandGrid.setListener(tmpLeft);
		leftHandGrid.setListener(tmpRight);
		rightRingGrid.setListener(new BodyDragger());
		leftRingGrid.setListener(new BodyDragger());
		mouthGrid.setListener(new Consumer());
		handGrid.setListener(new Dropper());
	}

	/**
	 * The cast only works for the nine equipment grids; the mouth and hand grids carry other
	 * listener types.
	 */
	public Item getHeadItem() {
		return ((BodyDragger) headGrid.getListener()).getAssignedItem();
	}

	/**
	 * registerView swaps the slot's view first. The explicit assignment afterwards keeps the
	 * dragger's record equal to the argument, including null, where no view is added.
	 */
	public void setHeadItem(Item item) {
		registerView(headGrid, item);
		((BodyDragger) headGrid.getListener()).setAssignedItem(item);
	}

	public Item getLeftHandItem() {
		return ((BodyDragger) leftHandGrid.getListener()).getAssignedItem();
	}

	public void setLeftHandItem(Item item) {
		registerView(leftHandGrid, item);
		((BodyDragger) leftHandGrid.getListener()).setAssignedItem(item);
	}

	public Item getRightHandItem() {
		return ((BodyDragger) rightHandGrid.getListener()).getAssignedItem();
	}

	public void setRightHandItem(Item item) {
		registerView(rightHandGrid, item);
		((BodyDragger) rightHandGrid.getListener()).setAssignedItem(item);
	}

	public Item getLegsItem() {
		return ((BodyDragger) legsGrid.getListener()).getAssignedItem();
	}

	public void setLegsItem(Item item) {
		registerView(legsGrid, item);
		((BodyDragger) legsGrid.getListener()).setAssignedItem(item);
	}

	public Item getTorsoItem() {
		return ((BodyDragger) torsoGrid.getListener()).getAssignedItem();
	}

	public void setTorsoItem(Item item) {
		registerView(torsoGrid, item);
		((BodyDragger) torsoGrid.getListener()).setAssignedItem(item);
	}

	public Item getFeetItem() {
		return ((BodyDragger) feetGrid.getListener()).getAssignedItem();
	}

	public void setFeetItem(Item item) {
		registerView(feetGrid, item);
		((BodyDragger) feetGrid.getListener()).setAssignedItem(item);
	}

	public Item getRightRingItem() {
		return ((BodyDragger) rightRingGrid.getListener()).getAssignedItem();
	}

	public void setRightRingItem(Item item) {
		registerView(rightRingGrid, item);
		((BodyDragger) rightRingGrid.getListener()).setAssignedItem(item);
	}

	public Item getLeftRingItem() {
		return ((BodyDragger) leftRingGrid.getListener()).getAssignedItem();
	}

	public void setLeftRingItem(Item item) {
		registerView(leftRingGrid, item);
		((BodyDragger) leftRingGrid.getListener()).setAssignedItem(item);
	}

	public Item getNecklaceItem() {
		return ((BodyDragger) necklaceGrid.getListener()).getAssignedItem();
	}

	public void setNecklaceItem(Item item) {
		registerView(necklaceGrid, item);
		((BodyDragger) necklaceGrid.getListener()).setAssignedItem(item);
	}

	public List<Item> getConsumptionList() {
		return toEat;
	}

	public List<Item> getDropList() {
		return toDrop;
	}

	/**
	 * Runs each cycle. It clears the queues and both hand highlights, then marks red any hand item
	 * of type 12 whose opposite hand holds a ranged or two-handed item. For example, type 12 in
	 * the right hand with a two-handed item in the left turns only the right view red.
	 */
	public void process() {
		toEat.clear();
		toDrop.clear();

		// Check if there are ranged/two handed weapons
		Item right = getRightHandItem();
		Item left = getLeftHandItem();

		InventoryItemView rightView = InventoryViewMapper.getView(right);
		InventoryItemView leftView = InventoryViewMapper.getView(left);

		if(rightView != null) {
			rightView.setAdditionalColor(null);
		}
		
		if(leftView != null) {
			leftView.setAdditionalColor(null);
		}
		
		if (right != null && right.getType() == 12 && left != null && left.getAttributes() != null
				&& (left.getAttributes().isRanged() || left.getAttributes().isTwoHanded())) {

			// Is the right view being dragged?
			if (!rightView.isDragging()) {
				rightView.setAdditionalColor(red);
			}			
		}

		if (left != null && left.getType() == 12 && right != null && right.getAttributes() != null
				&& (right.getAttributes().isRanged() || right.getAttributes().isTwoHanded())) {
			
			// Is the left view being dragged?
			if (!leftView.isDragging()) {
				leftView.setAdditionalColor(red);
			}
		}
	}

	/**
	 * Shows or hides the drop slot. Its grid stays registered as a drag target either way.
	 */
	public void setDropOption(boolean option) {
		hand.setVisible(option);
	}

	/**
	 * Empties the slot before adding, so a slot filled here holds at most one view.
	 */
	private void registerView(GridGroup slot, Item item) {
		removeView(slot);
		if (item != null) {

			// An item that already has a mapped view gets that same view moved into this slot, so
			// no duplicate view is made. A new view is given the targets of the item's tab, the
			// shared EventDivider listener and all body grids as drop targets.
			if (!InventoryViewMapper.hasView(item)) {
				InventoryItemView iTmp = new InventoryItemView(item, 0, 1, slot, parent.getTargets(parent.getTabForItem(item)));
				iTmp.setListener(EventDivider.getInstance());
				setDragSource(iTmp);
				InventoryViewMapper.register(item, iTmp);
			}
			slot.add(InventoryViewMapper.getView(item));
		}
	}

	@SuppressWarnings("unchecked")
	private void removeView(GridGroup slot) {
		FastList<GUIComponent> children = slot.children();
		// A slot with no children needs no work.
		if (children == null || children.size() <= 0) {
			return;
		}

		List<GUIComponent> list = children.asList();
		for (int i = 0; i < list.size(); i++) {
			slot.remove(list.get(i));
		}
	}

	/**
	 * Listener for drag operations
	 */
	private class BodyDragger implements GUIListener {

		/**
		 * Kept current by added and removed when views enter or leave the grid, and also set
		 * directly by the InventoryBody setters.
		 */
		private Item assignedItem = null;
		/**
		 * Only the two hand draggers have a sibling; for every other slot it stays null and the
		 * duplicate-type check is skipped.
		 */
		private BodyDragger sibling;

		public BodyDragger(BodyDragger sibling) {
			this.sibling = sibling;
		}

		public BodyDragger() {
			this(null);
		}

		public void setSibling(BodyDragger sibling) {
			this.sibling = sibling;
		}

		public Item getAssignedItem() {
			return assignedItem;
		}

		public void setAssignedItem(Item assignedItem) {
			this.assignedItem = assignedItem;
		}

		@Override
		public boolean drop(GUIComponent comp, GUIComponent target, int x, int y) {
			// Returns true only when the whole dragged view is moved into this slot. Rejections
			// return false, and so does a successful placement of a split-off part.
			if (comp instanceof InventoryItemView) {
				InventoryItemView iiv1 = (InventoryItemView) comp;
				GUIComponent sourceParent = iiv1.getParent();

				// A view with no container cannot be moved from anywhere.
				if (sourceParent == null) {
					return false;
				}

				// Dropping a view back onto its own slot changes nothing.
				if (sourceParent == target) {
					return false;
				}

				// Assumes the drop target is a GridGroup, which holds for every grid registered in
				// setDragSource.
				GridGroup tmp = (GridGroup) target;
				if (!tmp.accepts(iiv1.getItem())) {
					return false;
				}

				// Equipping something twice isn't allowed
				if (sibling != null && sibling.getAssignedItem() != null
						&& sibling.getAssignedItem().getType() == iiv1.getItem().getType()
						&& sibling.getAssignedItem() != iiv1.getItem()) {
					Logger.log("Item of type " + iiv1.getItem().getType() + " already equiped in sibling slot!");
							return false;
				}
				
				// When split yields a second view, that view is what goes into the slot and iiv1
				// stays at its source. It is registered and made draggable at once so it can be
				// moved later.
				InventoryItemView iiv2 = iiv1.split();
				boolean split = false;
				if (iiv2 != null) {
					InventoryViewMapper.register(iiv2.getItem(), iiv2);
					setDragSource(iiv2);
					split = true;
				}

				// An occupied slot means a swap: the old view must go back where the dragged one
				// came from.
				FastList<GUIComponent> children = target.children();

				if (children != null && children.size() > 0) {
					GUIComponent first = children.get(0);
					InventoryItemView iiv3 = (InventoryItemView)first;
					if(iiv3.getItem().getType() != iiv1.getItem().getType()) {
						Logger.log("Mixing item types isn't supported!");
						if (split) {
							// Rejecting after a split puts the split part back into the original
							// stack and forgets its view.
							iiv1.merge(iiv2);
							InventoryViewMapper.unregister(iiv2.getItem());
						}
						return false;
					}
					// Reset old "marked item"
					iiv3.setAdditionalColor(null);
					
					int slot = -1;
					for(Inventory inv:inventories) {
						// Without a split the inventories perform the swap; with a split they are
						// only asked for a position. The first inventory returning something other
						// than -1 supplies the grid index.
						slot = !split ? inv.switchItem(iiv3.getItem(), iiv1.getItem()) : inv.findPosition(iiv3.getItem(), iiv1.getItem());
						if(slot != -1) {
							break;
						}
					}

					if (slot == -1) {
						if (split) {
							iiv1.merge(iiv2);
							InventoryViewMapper.unregister(iiv2.getItem());
						}
						return false;
					}

					// The previously equipped view moves into the dragged view's old container.
					target.remove(first);
					sourceParent.add(first);
					int dx = sourceParent.getGridCountX();
					// Converts the grid index to pixels. At scale 1 with slot 7 and dx 5, x = 7 %
					// 5 * 72 = 144 and y = 7 / 5 * 72 = 72.
					first.set((int) (slot % dx * (InventoryConfig.X_GRID * InventoryConfig.scale)), (int) (slot / dx * (InventoryConfig.Y_GRID * InventoryConfig.scale)));
				}

				// A whole view is now worn, so it is cleared from every inventory; a split part
				// leaves the source stack's entries alone.
				if (!split) {
					// Only if the item wasn't split before, it won't be
					// removed multiple times.
					for(Inventory inv:inventories) {
						inv.clear(iiv1.getItem());	
					}

					target.add(iiv1);
					iiv1.moveToFront();
					
					// Finally: mark the item correctly
					parent.click();
					return true;

				}
				else {
					// Only the split-off part is placed; the remainder stays in the source
					// container.
					target.add(iiv2);
					iiv2.moveToFront();
				}
				
				// Set the mark of the current drag
				parent.click();
			}
			return false;
		}

		@Override
		public void mouseClicked(GUIComponent comp, int button, int modifiers, String report) {
			// Ignore
		}

		@Override
		public void mouseDown(GUIComponent comp, String report) {
			// Ignore
		}

		@Override
		public void mouseOver(GUIComponent comp, GUIComponent caller) {
			// Ignore
		}

		@Override
		public void added(GUIComponent comp, GUIComponent parent) {
			// Any view entering the grid becomes the slot's item, replacing the previous record.
			if (comp instanceof InventoryItemView) {
				assignedItem = ((InventoryItemView) comp).getItem();
			}
		}

		@Override
		public void removed(GUIComponent comp, GUIComponent parent) {
			if (comp instanceof InventoryItemView) {
				// Enforces that the only view ever removed from a slot is its recorded item;
				// anything else throws instead of silently losing track.
				if (assignedItem != ((InventoryItemView) comp).getItem()) {
					throw new RuntimeException("Removed an item that isn't the main item from " + this + ": " + comp + "/"
							+ assignedItem);
				}
				assignedItem = null;
			}
		}

		@Override
		public void dragStart(GUIComponent comp) {
			// Clears the conflict marker for the duration of the drag.
			if (comp instanceof InventoryItemView) {
				((InventoryItemView) comp).setAdditionalColor(null);
			}
		}

		@Override
		public void dragStop(GUIComponent comp) {
			if (comp instanceof InventoryItemView) {
				((InventoryItemView) comp).setAdditionalColor(null);
			}
		}
	}

	/**
	 * Listens for things that can be eaten/consumed
	 */
	private class Consumer extends GUIAdapter {
		@SuppressWarnings("unchecked")
		@Override
		public boolean drop(GUIComponent comp, GUIComponent target, int x, int y) {
			// Always returns false, whether or not anything was consumed.
			if (comp instanceof InventoryItemView) {
				InventoryItemView iiv1 = (InventoryItemView) comp;
				GUIComponent parent = iiv1.getParent();
				Item item = iiv1.getItem();

				if (parent == null) {
					return false;
				}

				GridGroup tmp = (GridGroup) target;
				// Flasks and items without attributes cannot be consumed, even if the grid's types
				// accept them.
				if (!tmp.accepts(item) || Mixer.isFlask(item) || item.getAttributes() == null) {
					return false;
				}

				// The last unit removes and hides the view and clears the item from every
				// inventory; larger stacks just lose one unit and keep their view.
				if (item.getCount() <= 1) {
					parent.remove(iiv1);
					InventoryViewMapper.unregister(item);
					iiv1.setVisible(false);

					for(Inventory inv:inventories) {
						inv.clear(item);
					}
				}
				else {
					item.subCount(1);
				}

				// The same Item object is queued once per consumed unit, so eating twice from one
				// stack before process() adds it twice.
				toEat.add(item);
			}
			return false;
		}
	}

	/**
	 * Listens for things that can be dropped
	 */
	private class Dropper extends GUIAdapter {
		@SuppressWarnings("unchecked")
		@Override
		public boolean drop(GUIComponent comp, GUIComponent target, int x, int y) {
			if (comp instanceof InventoryItemView) {
				InventoryItemView iiv1 = (InventoryItemView) comp;
				// Reset the special marker
				iiv1.setAdditionalColor(null);
				
				GUIComponent parent = iiv1.getParent();
				Item item = iiv1.getItem();

				if (parent == null) {
					return false;
				}

				GridGroup tmp = (GridGroup) target;
				if (!tmp.accepts(item)) {
					return false;
				}

				// The whole view goes regardless of stack count, unlike Consumer, which takes one
				// unit at a time.
				parent.remove(iiv1);
				InventoryViewMapper.unregister(item);
				for(Inventory inv:inventories) {
					inv.clear(item);
				}
				// The item is queued for the caller to handle; the method still returns false.
				toDrop.add(item);
				return false;
			}
			return false;
		}
	}

}
