package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.alchemy.Mixer;
import com.threed.jpct.games.rpg.character.Consumer;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.event.Messenger;
import com.threed.jpct.games.rpg.inventory.ContainerControl;
import com.threed.jpct.games.rpg.inventory.Inventory;
import com.threed.jpct.games.rpg.inventory.InventoryControl;
import com.threed.jpct.games.rpg.inventory.InventoryTexts;
import com.threed.jpct.games.rpg.inventory.InventoryTypes;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.util.Ticker;

/**
 * This classes manages the quickies for the player. It provides a
 * compound component that can be used to show/ hide the quickies and
 * does some other work like using them.
 */
public class Quickies {

  /**
   * The grid for the quickies
   */
  private GridGroup quickiesGrid = null;
  
  /**
   * The image thet holds the grid
   */
  private Image quickiesImg = null;
  
  /**
   * The image thet holds the grid, when using the quickies
   * in game mode
   */
  private Image quickiesImgInGame = null;
  
  /**
   * A special quickies listener
   */
  private InventoryListener gridListener = null;
  
  /**
   * The quickies listener for the in game display
   */
  private InventoryListener gridListenerInGame = null;
  
  /**
   * True, if the quickies are invoked in game and
   * not in inventory mode.
   */
  private boolean modeInGame = false;
  
  /**
   * While its container is visible, the quickies don't process events.
   */
  private ContainerControl containerControl = null;
  
  /**
   * A reference to all quickies
   */
  private Inventory quickies;
  
  /**
   * A sound manager
   */
  private SoundManager soundMan;
 
  /**
   * The selection indicator for the quickies
   */
  private final Image selector;
  
  /**
   * The GUI object holding the game relevant stuff
   */
  private GameIcons gameGui;
  
  public Quickies (
      final Inventory quickies, 
      final InventoryControl inventoryControl,
      GameIcons gameGui,
      Image selector, 
      SoundManager soundMan,
      final Player player,
      int width, 
      int height) {
    this.quickies = quickies;
    this.soundMan = soundMan;
    this.selector = selector;
    this.gameGui = gameGui;
    
    // Create quickies grid //
    int foreY = scale(45);
    // Grid offset inside the inventory-mode image; setMode(false) sets these same values with
    // scale(14), scale(22).
    int foreY1 = scale(14);
    int foreY2 = scale(22);
    // Starts in the upright inventory layout of 62 x 286; setMode(true) turns it into 286 x 62 for
    // the in-game bar.
    quickiesGrid = new GridGroup(foreY1, foreY2, scale(62), scale(286), InventoryTypes.getUsableTypes());
    quickiesGrid.setGrid(scale(72), scale(72));
    
    // Create quickies image //
    int qWidth = InventoryTextures.QUICKSLOTS.getWidth();
    int qHeight = InventoryTextures.QUICKSLOTS.getHeight();
    quickiesImg = new Image(scale(466), foreY, scale(79), scale(308), 0, 0, qWidth, qHeight, InventoryTextures.QUICKSLOTS);
    quickiesImg.setTransparency(255);        
    
    quickiesImgInGame = gameGui.getAlignedImage(5, 290, 67, InventoryTextures.QUICKSLOTS_IN_GAME);
    // Nearly see-through in game; setRepellent is also set on it.
    quickiesImgInGame.setTransparency(25);
    quickiesImgInGame.setRepellent(true);
    
    // The third argument is 4 here and 1 in the inventory-mode listener created in
    // createGridListener.
    gridListenerInGame = new InventoryListener(quickiesGrid, quickies, 4, 0, selector, soundMan) {
      @Override
      public boolean drop(GUIComponent which, GUIComponent onWhat, int x, int y) {
        boolean isWeapon = false;
        if (which instanceof InventoryItemView) {          
          // Type 1 items are not merged on a drop.
          isWeapon = ((InventoryItemView) which).getItem().getType() == 1;
        }        
        setDontMerge(isWeapon);
        boolean res = super.drop(which, onWhat, x, y);
        Quickies.this.selector.setVisible(false);
        return res;
      }            
    }; 
        
    // Now add all the stuff //
    EventDivider.getInstance().addListener(new EventProcessor() {
      
      private long clickTime = 0;
      
      private long useTime = 0;
      
      private int xStore = 0;
      
      public boolean drop(GUIComponent which, GUIComponent onWhat, int x, int y) {
        // Undo the painting when dropping the container //
        which.setTransparency(255);
        return true;
      }
      
      public void mouseClicked(GUIComponent src, int button, int clicks, String extra) {
        if (!(src instanceof InventoryItemView)) return;
        
        InventoryItemView iv = (InventoryItemView) src;
        // Slot index from the view position with 72-pixel cells; for example x = 144 at scale 1
        // gives slot 2.
        int x = iv.getX() / scale(72);
        Logger.log("Clicked: " + (Ticker.getRawTime() - clickTime));
        if (modeInGame) {
          // A second click on the same slot within a second uses the item //
          if (Ticker.getRawTime() - clickTime < 1000 && x == xStore) {            
            // Marks the use, so that a mouseDown within the next 300 ms does not start a new
            // double click.
            useTime = Ticker.getRawTime();
            Item item = iv.getItem();
            int type = item.getType();
            if (type == 1) {              
              inventoryControl.swapWeapons(iv, x);              
            } else if (type == 2 || type == 10) {
              // Flasks are left as they are on a double click; only other items of type 2 or 10
              // are consumed.
              if (!Mixer.isFlask(item)) {                
                Consumer.consume(player, item, soundMan);
                Messenger.post(InventoryTexts.getItemAttributeText(item.getAttributes()));
                if (item.getCount() > 1) {
                  item.subCount(1);
                } else {
                  // The last piece is removed: the slot is cleared first, while the view is still
                  // mapped, because replace looks the view up; only then is the item unregistered.
                  replace(x, null);
                  InventoryViewMapper.unregister(item);
                }
              }
            }   
          }
        }
      }
      
      public void dragStart(GUIComponent src) {
        // A drag cancels any pending double click.
        clickTime = 0;
        // Let the item picture simulate a free floating one //
        src.setTransparency(InventoryConfig.transparency);
      }
      
      public void mouseDown(GUIComponent comp, String extra) {
        if (comp instanceof InventoryItemView) {
          Logger.log("Down");
          InventoryItemView iv = (InventoryItemView) comp;
          iv.moveToFront();
          // A mouseDown within 300 ms of a use resets clickTime, so clicking fast never consumes
          // two items in a row.
          if (Ticker.getRawTime() - useTime > 300) {
            clickTime = Ticker.getRawTime();
            xStore = iv.getX() / scale(72);
          } else {
            clickTime = 0;
          }
        }
      }
      
      public boolean canProcess(GUIComponent src) {
        // Events are ignored while the game GUI is hidden or while the container dialog is
        // visible.
        return gameGui.isVisible() && (containerControl == null || !containerControl.isVisible());
      }
      
      public void mouseOver(GUIComponent src, GUIComponent extra) {
      }

      public void added(GUIComponent src, GUIComponent extra) {
      }

      public void removed(GUIComponent src, GUIComponent extra) {
      }
      
      public void dragStop(GUIComponent src) {
        // Undo the painting when dropping the container //
        src.setTransparency(255);
      }
      
    });
  }
  
  public ContainerControl getContainerControl() {
    return containerControl;
  }

  public void setContainerControl(ContainerControl containerControl) {
    this.containerControl = containerControl;
  }

  public void setGuiVisible(boolean visible) {
    quickiesImgInGame.setVisible(visible);    
  }
  
  /**
   * Create a listener for the quickies grid. It's created lazy,
   * only once.
   * 
   * @param selector the selection indicator to use
   */
  public void createGridListener(final Image selector) {
    // Built only once; later calls, even with another selector, change nothing.
    if (gridListener == null) {
      InventoryListener l = new InventoryListener(quickiesGrid, quickies, 1, 0, selector, soundMan) {
        {
          setDropSelection(new DropSelection() {
            
            private int currentSelection = -1;
            
            public boolean delay(GUIComponent which, GUIComponent onWhat, int x, int y, GUIListener org) {
              if (which instanceof InventoryItemView) {
                InventoryItemView iv = (InventoryItemView) which;
                Item item = iv.getItem();
                // Single or missing items need no choice; -1 for null makes selectionDone report
                // false.
                if (item == null || item.getCount() <= 1) {
                  if (item == null) {
                    currentSelection = -1;
                  } else {
                    currentSelection = item.getCount();
                  }
                  return false;
                } 
                // Turns grid x/y into a flat index of the selected tab.
                int target = x + y * yMul;
                Item[] arr = items.get(selectedTab);
                if (item.getType() == 1) {
                  // A weapon going onto an occupied slot gets selection 0; onto a free one it
                  // moves exactly one.
                  if (arr[target] != null) {
                    currentSelection = 0;
                    return false;
                  } else {
                    currentSelection = 1;
                  }
                } else {
                  currentSelection = item.getCount();
                }
                // All other stacks move whole at once through the original listener, with no
                // dialog.
                org.drop(which, onWhat, x, y);
                return true;
              } else {
                return false;
              }
            }
  
            public int getSelection() {
              return currentSelection;
            }
  
            public boolean selectionDone() {
              return currentSelection != -1;
            }
  
            public void clearSelection() {
              currentSelection = -1;
            }        
          });          
        }
        
        public boolean drop(GUIComponent which, GUIComponent onWhat, int x, int y) {
          boolean isWeapon = false;
          if (which instanceof InventoryItemView) {          
            isWeapon = ((InventoryItemView) which).getItem().getType() == 1;
          }        
          setDontMerge(isWeapon);
          boolean res = super.drop(which, onWhat, x, y);
          return res;
        }      
      }; 
      gridListener = l;
      // In game mode the listener is attached later by setMode(false).
      if (!modeInGame) {
        quickiesGrid.setListener(l);
      }
    }
  }
  
  /**
   * Returns a reference to all quickies
   */
  public Inventory getInventory() {
    return quickies;
  }
  
  /**
   * Reference for the quickies grid
   */
  public GridGroup getGrid() {
    return quickiesGrid;
  }
  
  /**
   * Set the grid's parent in inventory mode
   */
  public void setParent(GUIComponent parent) {
    parent.add(quickiesImg);
  }
  
  /**
   * Set the grid's parent in in game mode
   */
  public void setParentInGame(GUIComponent parent) {
    parent.add(quickiesImgInGame);
  }
  
  /**
   * Slot pos of the first tab gets with, which takes over the old view's place and parent; the old
   * view is marked disposed. An empty slot is only logged. with must already have a registered
   * view.
   */
  public void replace(int pos, Item with) {
    Item[] arr = quickies.get(0);
    Item old = arr[pos];
    if (old == null) {
      Logger.log("No item at location " + pos);
      return;
    }
    InventoryItemView oldView = InventoryViewMapper.getView(old);
    int x = oldView.getX();
    int y = oldView.getY();
    arr[pos] = with;
    oldView.setDisposed(true);
    if (with != null) {
      GUIComponent pa = oldView.getParent();
      InventoryItemView iv = InventoryViewMapper.getView(with);
      if (iv.getParent() != null) {
        iv.getParent().remove(iv);
      }
      iv.set(x, y);
      pa.add(iv);
    }
  }
  
  /**
   * Set the quick slot mode to invoked 
   * in game or not.
   */
  public void setMode(boolean inGame) {
    // Moves the grid between the two images and swaps its width and height, so the horizontal
    // in-game bar and the upright inventory column use the same cells.
    if (inGame) {
      quickiesImg.remove(quickiesGrid);
      quickiesImgInGame.add(quickiesGrid);
      quickiesGrid.setWidth(scale(286));
      quickiesGrid.setHeight(scale(62));
      quickiesGrid.set(scale(10), scale(8));
      quickiesGrid.setListener(gridListenerInGame);
    } else {
      quickiesImgInGame.remove(quickiesGrid);
      quickiesImg.add(quickiesGrid);
      quickiesGrid.setHeight(scale(286));
      quickiesGrid.setWidth(scale(62));
      quickiesGrid.set(scale(14), scale(22));
      quickiesGrid.setListener(gridListener);
    }
    
    // Positions are swapped only on a real mode change; swapping twice would restore the old
    // layout under the new grid.
    if (this.modeInGame != inGame) {
      // Change mode for items //
      switchXY();
    }
    this.modeInGame = inGame;
    
  }
  
  /**
   * Realigns the in game quickies image for left or right handed use.
   */
  public void setLefty(boolean lefty) {
    gameGui.reAlignImage(quickiesImgInGame, 5, 290, 67, lefty);
  }
  
  /**
   * As the layout for inventory is different from in game, the x and y values
   * of the items need to be switched (so they stay where the belong...).
   */
  private void switchXY() {
    Inventory inventory = quickies;       
    Item[] arr = inventory.get(0);
    for (Item item : arr) {
      if (item != null) {
        InventoryItemView view = InventoryViewMapper.getView(item);
        if (view == null) {
          Logger.log("Tried to access view of item " + item.getId() + 
              ", but couldn't find any!");
        } else {
          int ox = view.getX();
          int oy = view.getY();
          // Swapping x and y moves each item from a column cell into the matching row cell and
          // back.
          view.set(oy, ox);
        }
      }
    }
  }
  
  private int scale(int value) {
    return (int) (InventoryConfig.scale * value);
  }
  
}
