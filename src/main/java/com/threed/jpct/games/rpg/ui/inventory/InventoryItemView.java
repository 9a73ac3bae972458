/*
 * Shows one inventory Item as a draggable grid cell: its image plus a label with the stack count,
 * placed from its slot index. split carves a new view off a stack and places it in the same parent
 * at the same spot. merge folds another view's count into this one and detaches that view. The
 * label text is refreshed from the item on every draw, so changing counts directly on the Item is
 * enough to update the display.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.ItemUtils;

public class InventoryItemView extends Group {

	private Label label = null;
	private Image img = null;
	/**
	 * Static, so it is built once when the class loads, using the scale that InventoryConfig holds
	 * at that moment.
	 */
	private static GLFont font = ManagerProvider.getManager(FontProvider.class).getFont((int) (15 * InventoryConfig.scale), true);
	private GUIComponent[] targets = null;
	private GUIComponent newComponent = null;

	private int gridWidth = 6;
	private Item inventoryItem;

	public InventoryItemView(Item item, int index, int gridWidth, GUIComponent master, GUIComponent[] targets) {
		// Column is index % gridWidth and row is index / gridWidth, with cells 72 scaled units
		// apart and 50 units square; for example index 8 with gridWidth 6 at scale 1 lands at
		// (144, 72).
		super((int) ((index % gridWidth) * (72 * InventoryConfig.scale)),
				(int) ((index / gridWidth) * (72 * InventoryConfig.scale)),
				(int) (50 * InventoryConfig.scale),
				(int) (50 * InventoryConfig.scale));

		inventoryItem = item;
		// The view joins master before its drag targets and children are set up.
		master.add(this);
		setDragable(true);
		this.gridWidth = gridWidth;
		this.targets = targets;
		for (GUIComponent t : targets) {
			addDragTarget(t);
		}

		img = ItemUtils.getItemImage(item);
		label = new Label((int) (4 * InventoryConfig.scale), (int) (37 * InventoryConfig.scale));
		label.setFont(font);

		add(img);
		add(label);
	}

	@Override
	public void setAdditionalColor(RGBColor col) {
		img.setAdditionalColor(col);
		super.setAdditionalColor(col);
	}

	@Override
	public void setTransparency(int transp) {
		// Any transparency other than 255 sets the output scale of the image and every Image child
		// to 0.35; exactly 255 sets it to 0.
		if (transp != 255) {
			setScale(0.35f);
		} else {
			setScale(0f);
		}
		super.setTransparency(transp);
		img.setTransparency(transp);
	}

	public void setAnimationSpeed(float framesPerSec) {
		float now = img.getAnimationSpeed();
		// A new speed is applied only if the current speed is 0 or the new one is 0, so a running
		// animation must be set to 0 before it can take another nonzero speed.
		if (now == 0 || framesPerSec == 0) {
			img.setAnimationSpeed(framesPerSec);
			FastList<GUIComponent> cl = children();
			for (int i = 0; i < cl.size(); i++) {
				GUIComponent child = cl.get(i);
				if (child instanceof Image) {
					((Image) child).setAnimationSpeed(framesPerSec);
				}
			}
		}
	}

	private void setScale(float scale) {
		img.setOutputScale(scale);
		FastList<GUIComponent> cl = children();
		for (int i = 0; i < cl.size(); i++) {
			GUIComponent child = cl.get(i);
			if (child instanceof Image) {
				((Image) child).setOutputScale(scale);
			}
		}
	}

	/**
	 * Returns null for stacks of one or fewer. Otherwise the copy takes this view's parent,
	 * position, targets and listener, and this stack loses one unit; the copy's count is whatever
	 * cloneItem gives, and InventoryListener.drop overwrites both counts afterwards.
	 */
	public InventoryItemView split() {
		if (inventoryItem.getCount() <= 1) {
			return null;
		}

		Item copy = inventoryItem.cloneItem();
		InventoryItemView copyView = new InventoryItemView(copy, 0, gridWidth, getParent(), targets);

		copyView.set(getX(), getY());
		copyView.setListener(listener);

		inventoryItem.subCount(1);

		return copyView;
	}

	/**
	 * Adds the whole count of copyView, then hides it, detaches it from any parent and drops its
	 * listener.
	 */
	public void merge(InventoryItemView copyView) {
		inventoryItem.addCount(copyView.getItem().getCount());
		copyView.setVisible(false);

		if (copyView.getParent() != null) {
			copyView.getParent().remove(copyView);
		}

		copyView.setListener(null);
	}

	public void setInventoryItem(Item item) {
		inventoryItem = item;
	}

	public Item getItem() {
		return inventoryItem;
	}

	public void draw(FrameBuffer buffer) {
		// The label is rebuilt before drawing; a count of 1 or less shows no number.
		setText();
		super.draw(buffer);
	}

	private void setText() {
		if (inventoryItem.getCount() > 1) {
			label.setLabel(String.valueOf(inventoryItem.getCount()));
		} else {
			label.setLabel(null);
		}
	}

	public void setNewComponent(GUIComponent newWindow) {
		newComponent = newWindow;
	}

	public GUIComponent getNewComponent() {
		return newComponent;
	}

	public void setDisposed(boolean disposed) {
		// disposed is inherited from the base component; InventoryListener.drop rejects views
		// marked disposed.
		this.disposed = disposed;
	}

	public boolean isDisposed() {
		return disposed;
	}

}
