/*
 * Loads every texture for the inventory and character screen once, in the static initializer,
 * through the ContentManager, turns mipmapping off for each, and keeps them in static final
 * fields. The "items" and "items1" sheets are also registered with the global TextureManager under
 * those names. addTextureName maps an item type id to such a registered name and a column count.
 * getTexture and getColumnCount then resolve a type through these maps and fall back to ITEMS and
 * DEFAULT_COLS for types that were never mapped.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.texture.TextureConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The textures that are used by the character/ inventory screen.
 */
public class InventoryTextures {

  /**
   * Item type id to the TextureManager name of its sheet; filled only by addTextureName.
   */
  private static Map<Integer, String> textureNames = new HashMap<Integer, String>();
  
  /**
   * Item type id to column count, kept with the same keys as textureNames.
   */
  private static Map<Integer, Integer> cols = new HashMap<Integer, Integer>();
  
  static {
    // This block runs once, when the class is first initialized, so ManagerProvider must be able
    // to supply the ContentManager by then.
    ContentManager cm =  ManagerProvider.getManager(ContentManager.class);
    
    // The two configs differ only in the fourth flag; the variant named for alpha is used for the
    // backgrounds, buttons and icons.
    TextureConfig tc = new TextureConfig(true, true, true, false);    
    TextureConfig tcAlpha = new TextureConfig(true, true, true, true);    
    
    // bodyback //
    BODY_BACK = cm.readTexture("inv/bodyback.png", tcAlpha);
    // The field is read through the class name because Java rejects reading a static field by its
    // simple name before its declaration, while plain assignment above is allowed.
    InventoryTextures.BODY_BACK.setMipmap(false);
    // body //
    BODY_IMAGE = cm.readTexture("inv/body.png", tc);
    InventoryTextures.BODY_IMAGE.setMipmap(false);
    // selector //
    SELECTOR = cm.readTexture("inv/selector.png", tc);
    InventoryTextures.SELECTOR.setMipmap(false);
    // items //
    ITEMS = cm.readTexture("inv/items.png", tc);
    InventoryTextures.ITEMS.setMipmap(false);
    // Registering under "items" lets TextureManager lookups by name, including those made in
    // getTexture, reach the same object as ITEMS.
    TextureManager.getInstance().addTexture("items", InventoryTextures.ITEMS);
    // items1 //
    Texture items1 = cm.readTexture("inv/items1.png", tc);
    items1.setMipmap(false);
    TextureManager.getInstance().addTexture("items1", items1);
    // button //
    BUTTON = cm.readTexture("inv/button.png", tcAlpha);
    InventoryTextures.BUTTON.setMipmap(false);
    // button pressed //
    BUTTON_PRESSED = cm.readTexture("inv/button_pressed.png", tcAlpha);
    InventoryTextures.BUTTON_PRESSED.setMipmap(false);
    // inventory //
    INVENTORY = cm.readTexture("inv/inventory.png", tcAlpha);
    InventoryTextures.INVENTORY.setMipmap(false);
    // paper //
    PAPER = cm.readTexture("inv/paper.png", tcAlpha);
    InventoryTextures.PAPER.setMipmap(false);
    // background //
    INVENTORY_BACK = cm.readTexture("inv/leather.png", tcAlpha);
    InventoryTextures.INVENTORY_BACK.setMipmap(false);
    // quickslots //
    QUICKSLOTS = cm.readTexture("inv/quickslots.png", tcAlpha);
    InventoryTextures.QUICKSLOTS.setMipmap(false);
    // quickslots in game //
    QUICKSLOTS_IN_GAME = cm.readTexture("inv/quickies.png", tcAlpha);
    InventoryTextures.QUICKSLOTS_IN_GAME.setMipmap(false);
    // container content //
    CONTAINER_CONTENT = cm.readTexture("inv/crateinv.png", tcAlpha);
    InventoryTextures.CONTAINER_CONTENT.setMipmap(false);
    // bag //
    BAG = cm.readTexture("inv/bag.png", tc);
    InventoryTextures.BAG.setMipmap(false);
    // cross //
    CROSS = cm.readTexture("inv/cross.png", tc);
    InventoryTextures.CROSS.setMipmap(false);
    // coin //
    COIN = cm.readTexture("inv/coin.png", tc);
    InventoryTextures.COIN.setMipmap(false);
    // item slots //
    ITEM_SLOTS = cm.readTexture("inv/trading.png", tcAlpha);
    InventoryTextures.ITEM_SLOTS.setMipmap(false);
    
    /* Now some icons */
    // trade //
    TRADE_ICON = cm.readTexture("inv/icon_trade.png", tcAlpha);
    InventoryTextures.TRADE_ICON.setMipmap(false);
    // alchemy //
    ALCHEMY_ICON = cm.readTexture("inv/icon_alchemy.png", tcAlpha);
    InventoryTextures.ALCHEMY_ICON.setMipmap(false);
    BUTTON_FLIPPED = cm.readTexture("inv/button_flipped.png", tcAlpha);
    InventoryTextures.BUTTON_FLIPPED.setMipmap(false);
    SELL_ICON = cm.readTexture("inv/sell.png", tc);
    InventoryTextures.SELL_ICON.setMipmap(false);
    MOUTH = cm.readTexture("inv/mouth.png", tc);
    InventoryTextures.MOUTH.setMipmap(false);
    HAND = cm.readTexture("inv/hand.png", tc);
    InventoryTextures.HAND.setMipmap(false);
    BUY_ICON = cm.readTexture("inv/buy.png", tc);
    InventoryTextures.BUY_ICON.setMipmap(false);
    GLASS_PANE = cm.readTexture("inv/glasspane.png", tc);
    InventoryTextures.GLASS_PANE.setMipmap(false);
    
  }

  /**
   * Adds a texture for a custom item type. The id is used for lookup.
   * The cols value is the number of columns that make up that texture.
   * An id that is already mapped stays unchanged.
   */
  public static void addTextureName(int id, String textureName, int cols) {
    // The first mapping for an id wins and later calls are ignored, so both maps always change
    // together.
    if (textureNames.containsKey(id)) return;
    textureNames.put(id, textureName);
    InventoryTextures.cols.put(id, cols);
  }
  
  /**
   * Unmapped types use the default ITEMS sheet; mapped names are resolved through the
   * TextureManager on every call.
   */
  public static Texture getTexture(int type) {
    String name = textureNames.get(type);
    if (name == null) return ITEMS;
    else return TextureManager.getInstance().getTexture(name);    
  }
  
  /**
   * For example, a type added with cols 4 returns 4, and any type never added returns 8.
   */
  public static int getColumnCount(int type) {
    if (cols.containsKey(type)) {
      return cols.get(type);
    } else {
      return InventoryTextures.DEFAULT_COLS;
    }
  }
  
  public static final int DEFAULT_COLS = 8;
  
  /**
   * These blank finals are declared after the static block but are assigned exactly once inside
   * it.
   */
  public static final Texture BODY_BACK;
  
  public static final Texture BODY_IMAGE;
  
  public static final Texture SELECTOR;
  
  public static final Texture ITEMS;
  
  public static final Texture BUTTON;
  
  public static final Texture BUTTON_PRESSED;
  
  public static final Texture INVENTORY;

  public static final Texture PAPER;

  public static final Texture INVENTORY_BACK;
  
  public static final Texture QUICKSLOTS;
  
  public static final Texture QUICKSLOTS_IN_GAME;
  
  public static final Texture CONTAINER_CONTENT;
  
  public static final Texture BAG;
  
  public static final Texture CROSS;
  
  public static final Texture COIN;
  
  public static final Texture ITEM_SLOTS;
  
  public static final Texture TRADE_ICON;
  
  public static final Texture ALCHEMY_ICON;
  
  public static final Texture BUTTON_FLIPPED;
  
  public static final Texture SELL_ICON;
  
  public static final Texture MOUTH;
  
  public static final Texture HAND;
  
  public static final Texture BUY_ICON;
  
  public static final Texture GLASS_PANE;
  
}
