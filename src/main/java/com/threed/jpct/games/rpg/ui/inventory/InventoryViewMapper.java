package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.entities.Item;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of all the views that are bound to items.
 */
public class InventoryViewMapper {

  /**
   * Keyed by the item's unique instance id, not by the Item object, so one instance id can have at
   * most one view.
   */
  private static Map<Integer, InventoryItemView> bean2View = 
    new HashMap<Integer, InventoryItemView>();
  
  public static void clear() {
    bean2View.clear();
  }
  
  public static void register(Item bean, InventoryItemView view) {
    // A second register for the same instance id fails instead of replacing the first view, so
    // callers must unregister before binding a new view.
    if (bean2View.containsKey(bean.getUniqueInstanceId())) throw new RuntimeException(
        "Item " + bean + " already mapped to view: "
        + bean2View.get(bean.getUniqueInstanceId()) + "(" + view + ")");
    bean2View.put(bean.getUniqueInstanceId(), view);
  }
  
  public static void unregister(Item i) {
    if (i == null) return;
    InventoryItemView view = InventoryViewMapper.getView(i);
    // Detaches a view that is still in the GUI tree before the mapping is dropped, so no orphaned
    // view stays on screen.
    if (view != null && view.getParent() != null) {
      // This should not happen but better check for it //
      Logger.log("Removing item from " + view.getParent());
      view.getParent().remove(view);
    }
    // Runs even when no view was found; removing an absent key leaves the map unchanged.
    bean2View.remove(i.getUniqueInstanceId());   
    Logger.log("Active inventory views: " + size());
  }
  
  public static InventoryItemView getView(Item bean) {
    if (bean == null) return null;
    return bean2View.get(bean.getUniqueInstanceId());
  }
  
  /**
   * Returns true, if the items has a representing view. Returns true
   * for no item as well.
   */
  public static boolean hasView(Item bean) {
    // A null item counts as having a view, so empty slots never look like they lack one.
    if (bean != null) {
      return bean2View.containsKey(bean.getUniqueInstanceId());
    } else {
      return true;
    }
  }
  
  public static int size() {
    return bean2View.size();
  }
  
}
