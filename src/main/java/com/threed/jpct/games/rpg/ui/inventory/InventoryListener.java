/*
 * Handles drops onto one inventory grid component and keeps the Inventory's Item array for the
 * selected tab in step with the views. drop computes the slot as x + yMul * y and then moves,
 * splits, merges or swaps the dragged InventoryItemView. An optional DropSelection can hold a drop
 * back until a quantity has been chosen, and the drop is then handled again. singleSelection moves
 * a single unit, and dontMerge blocks stacking. removed clears an item from the inventory unless
 * the view's newComponent, set during drop, is this listener's own component.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.inventory.Inventory;
import com.threed.jpct.games.rpg.sound.SoundManager;

public class InventoryListener implements GUIListener {

	protected Inventory items;
	/**
	 * Row stride used to turn grid coordinates into an array index.
	 */
	protected int yMul;
	/**
	 * Index passed to items.get to pick the Item array that drop edits.
	 */
	protected int selectedTab;

	private SoundManager soundMan;
	private GUIComponent selector;
	private GUIComponent selfComponent;
	private DropSelection dropSelection = null;

	private boolean singleSelection = false;
	private boolean dontMerge = false;

	public InventoryListener(GUIComponent selfComponent, Inventory items, int yMul, int selectedTab,
			GUIComponent selector, SoundManager soundMan) {
		super();
		this.items = items;
		this.yMul = yMul;
		this.selectedTab = selectedTab;

		this.selector = selector;
		this.selfComponent = selfComponent;
		this.soundMan = soundMan;
	}

	public void setSelectedTab(int tabId) {
		this.selectedTab = tabId;
	}

	public void click() {
		if (soundMan != null) {
			soundMan.play(13, 0.4f, false);
		}
	}

	@Override
	public boolean drop(GUIComponent source, GUIComponent target, int x, int y) {

		if (source instanceof InventoryItemView) {
			if (source.isDisposed()) {
				Logger.log("Target element already disposed!");
				return false;
			}

			InventoryItemView sourceView = (InventoryItemView) source;
			Logger.log("Dropping item " + sourceView.getItem().getId() + " on component " + target);
			if (!((GridGroup) target).accepts(sourceView.getItem())) {
				Logger.log("Selected group doesn't accept items of that kind!");
				return false;
			}

			boolean done = true;
			// For example x = 2, y = 1 and yMul = 6 give slot 8.
			int pos = x + (yMul * y);
			Item[] is = items.get(selectedTab);

			// When a quantity choice is still open and the drop comes from another component, a
			// mismatching occupied slot rejects the drop. Otherwise delay may park it and report
			// success; if delay returns false, handling goes on.
			if (dropSelection != null && !dropSelection.selectionDone() && target != source.getParent()) {
				if (is[pos] != null && !matches(sourceView, pos, is)) {
					Logger.log("Item types don't match!");
					return false;
				}
				if (dropSelection.delay(source, target, x, y, this)) {
					Logger.log("All fine, delaying drop!");
					return true;
				}
			}

			// After the choice, 0 snaps the view back and fails, and a choice equal to the count
			// moves the whole stack. Any other choice splits: with 10 items and 3 chosen, the copy
			// gets 3 and goes on as the dropped view, while the original keeps 7 and returns to
			// its drag start.
			if (dropSelection != null && dropSelection.selectionDone()) {
				Logger.log("Drop selection present, selection done!");
				int selected = dropSelection.getSelection();
				dropSelection.clearSelection();
				int count = sourceView.getItem().getCount();
				if (selected == 0) {
					sourceView.set(sourceView.getDragStartX(), sourceView.getDragStartY());
					Logger.log("No selection found!");
					return false;
				} else if (selected != count) {
					InventoryItemView copyView = sourceView.split();
					if (copyView != null) {
						Logger.log("Splitted item!");
						InventoryViewMapper.register(copyView.getItem(), copyView);
						copyView.getItem().setCount(selected);
						sourceView.set(sourceView.getDragStartX(), sourceView.getDragStartY());
						sourceView.getItem().setCount(count - selected);
						sourceView = copyView;
					}
				}
			}

			// With single selection and no DropSelection, one unit is split off and dropped. For a
			// stack of one, split returns null and the whole view moves.
			if (dropSelection == null && singleSelection) {
				Logger.log("No drop selection present!");
				if (is[pos] != null && !matches(sourceView, pos, is)) {
					Logger.log("Item types don't match!");
					return false;
				}
				InventoryItemView copy = sourceView.split();
				if (copy != null) {
					InventoryViewMapper.register(copy.getItem(), copy);
					copy.getItem().setCount(1);
					sourceView.set(sourceView.getDragStartX(), sourceView.getDragStartY());
					sourceView = copy;
				}
			}

			// Marks the view as headed for target while it is removed and re-added, so removed can
			// tell whether it stays in this component; it is cleared again below.
			sourceView.setNewComponent(target);

			if (is[pos] != null) {
				if (!dontMerge) {
					if (matches(sourceView, pos, is)) {
						// Merge: the existing stack absorbs the count, and the selector moves onto
						// the existing stack's view.
						is[pos].addCount(sourceView.getItem().getCount());
						if (selector != null && selector.getParent() != null) {
							selector.getParent().remove(selector);
						}
						InventoryItemView v2 = InventoryViewMapper.getView(is[pos]);
						if (selector != null) {
							v2.add(selector);
						}
						if (sourceView.getParent() != null && sourceView.getParent() != v2.getParent()) {
							sourceView.getParent().remove(sourceView);
						}

						// Remove from the inventory array
						for (int i = 0; i < is.length; i++) {
							if (pos != i && is[i] == sourceView.getItem()) {
								is[i] = null;
								InventoryViewMapper.unregister(sourceView.getItem());
								target.remove(sourceView);
								break;
							}
						}
					} else {
						// A non-matching occupied slot swaps only when the dragged view already
						// belongs to this component; a drop from elsewhere fails.
						if (sourceView.getParent() == selfComponent) {
							// We are just swaping things around
							int newPos = -1;
							for (int i = 0; i < is.length; i++) {
								if (is[i] == sourceView.getItem()) {
									is[i] = is[pos];
									is[pos] = sourceView.getItem();
									newPos = i;
									break;
								}
							}
							if (newPos != -1) {
								int width = sourceView.getParent().getGridCountX();
								InventoryItemView wCard = InventoryViewMapper.getView(is[newPos]);
								if (wCard == null) {
									throw new RuntimeException("No view found for: " + newPos + "/" + is[newPos]
											+ " while dropping " + sourceView.getItem());
								}
								// The displaced view moves to the cell for its new index; newPos 7
								// with width 6 at scale 1 gives (72, 72).
								wCard.set((int) ((newPos % width) * (72 * InventoryConfig.scale)),
										(int) ((newPos / width) * (72 * InventoryConfig.scale)));
							} else {
								done = false;
							}
						} else {
							done = false;
						}
					}
				} else {
					Logger.log("Merging not allowed!");
					done = false;
				}
			} else {
				// Empty slot: clear the item's old slot elsewhere in this array, store it at pos
				// and attach the view to target.
				for (int i = 0; i < is.length; i++) {
					if (pos != i && is[i] == sourceView.getItem()) {
						is[i] = null;
						break;
					}
				}
				is[pos] = sourceView.getItem();
				target.add(sourceView);
			}

			sourceView.setNewComponent(null);

			if (done) {
				Logger.log("Item drop done!");
				// The sound plays only for drops that end with done still true.
				click();
				return true;
			}
		}

		Logger.log("Item drop canceled!");
		return false;
	}

	/**
	 * Requires is[pos] to be non-null. Both items must be equal including sale data and share the
	 * same for-sale flag, and they must be different instances, so an item never merges with
	 * itself.
	 */
	private boolean matches(InventoryItemView sourceView, int pos, Item[] is) {
		return (is[pos].equalsIncludingSales(sourceView.getItem()) && sourceView.getItem() != is[pos] && (sourceView
				.getItem().isForSale() == is[pos].isForSale()));
	}

	@Override
	public void mouseDown(GUIComponent sender, String button) {
		// nothing
	}

	@Override
	public void mouseOver(GUIComponent sender, GUIComponent topLevel) {
		// nothing
	}

	@Override
	public void mouseClicked(GUIComponent sender, int buttons, int clicks, String clickedWith) {
		// nothing
	}

	@Override
	public void added(GUIComponent what, GUIComponent target) {
		// nothing
	}

	@Override
	public void removed(GUIComponent what, GUIComponent source) {
		if (what instanceof InventoryItemView) {
			InventoryItemView view = (InventoryItemView) what;
			// When a drop lands back in this same component, its Item stays in the inventory data.
			if (view.getNewComponent() != selfComponent) {
				// Only remove an item if it went to a place where we don't
				// keep it as well!
				items.clear(view.getItem());
			}
		}
	}

	@Override
	public void dragStart(GUIComponent component) {
		// nothing
	}

	@Override
	public void dragStop(GUIComponent component) {
		// nothing
	}

	public void setDropSelection(DropSelection selection) {
		dropSelection = selection;
	}

	public DropSelection getDropSelection() {
		return dropSelection;
	}

	public void setSingleSelection(boolean val) {
		singleSelection = val;
	}

	public boolean isSingleSelection() {
		return singleSelection;
	}

	public void setDontMerge(boolean val) {
		dontMerge = val;
	}

	public boolean isDontMerge() {
		return dontMerge;
	}

}
