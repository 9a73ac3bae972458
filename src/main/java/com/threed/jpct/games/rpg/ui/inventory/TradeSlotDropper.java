/*
 * Implements DropSelection by letting the user choose how many items of a stack to move. delay
 * settles the count at once for components that are not item views, for empty items and for stacks
 * of one, and returns false. For larger stacks it stores the pending drop and shows a dialog of
 * count buttons, with a frame, over a glass pane in the given window, then returns true. A button
 * click parses the count, hides the dialog and replays the stored drop on the original listener.
 * clearSelection resets that state and removes the dialog parts from the window again.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.GUIListener;
import com.threed.jpct.games.gui.GlassPane;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.texture.MiscTextures;

import java.util.ArrayList;
import java.util.List;

/**
 * A slot dropper, that popups a dialog for the user to
 * select the amount of items to transfer.
 */
public class TradeSlotDropper implements DropSelection {

  /**
   * Created once for the class and shared by all instances; the buttons use size 20.
   */
  private static GLFont font = ManagerProvider.getManager(FontProvider.class).getFont(20, true);

  private static GLFont smallFont = ManagerProvider.getManager(FontProvider.class).getFont(18, true);
  
  /**
   * Together with onWhat, x, y and org, this holds the drop that was postponed, so it can be
   * replayed after a button is clicked.
   */
  private GUIComponent which = null;
  
  private GUIComponent onWhat = null;
  
  /**
   * The window where the dialog gets placed in
   */
  private Window window = null;
  
  private int x = 0;
  
  private int y = 0;
  
  private boolean selectionDone = false;
  
  private int selection = 1;
  
  /**
   * The frame
   */
  private Window frame = null;
  
  /**
   * The dialog itself
   */
  private Window dialog = null;
  
  private GUIListener org = null;
  
  /**
   * Light red tint that sets the "0" button apart from the others.
   */
  private RGBColor red = new RGBColor(255, 180, 180);
  
  /**
   * Holds a GlassPane, added to the window first so that it lies under the frame and the dialog.
   */
  private Button glassPane = null;
  
  public TradeSlotDropper(Window window) {
    this.window = window;    
  }
  
  /**
   * @param org Original listener to issue the item transfer.
   */
  public boolean delay(GUIComponent which, GUIComponent onWhat, int x, int y, GUIListener org) {
    if (which instanceof InventoryItemView) {
      Item item = ((InventoryItemView) which).getItem();
      // For example, a count of 1 gives selection 1 and no dialog, so the caller goes on with the
      // drop directly.
      if (item == null || item.getCount() <= 1) {
        if (item == null) {
          selection = 1;
        } else {
          selection = item.getCount();
        }
        selectionDone = true;
        return false;
      } 
      
      selectionDone = false;
      selection = 1; // Will be set later //
      
      this.which = which;
      this.onWhat = onWhat;
      this.x = x;
      this.y = y;
      this.org = org;
      
      // Now create a dialog for the user to make a selection //
      GUIListener list = new GUIListener() {
        
        public void added(GUIComponent src, GUIComponent extra) {}

        public void dragStart(GUIComponent src) {}

        public void dragStop(GUIComponent src) {}

        public boolean drop(GUIComponent which, GUIComponent onWhat, int x, int y) {
          return false;
        }

        public void mouseClicked(GUIComponent src, int button, int clicks, String extra) {
          // The click's extra string is parsed as the count; if it is not a number, a
          // NumberFormatException is thrown.
          selection = Integer.parseInt(extra);
          selectionDone = true;
          dialog.setVisible(false);
          // Qualified names are required here because this method's parameters hide the stored
          // fields of the same names.
          TradeSlotDropper.this.org.drop(TradeSlotDropper.this.which, TradeSlotDropper.this.onWhat, TradeSlotDropper.this.x, TradeSlotDropper.this.y);
        }

        public void mouseDown(GUIComponent comp, String extra) {}
        
        public void mouseOver(GUIComponent src, GUIComponent extra) {}

        public void removed(GUIComponent src, GUIComponent extra) {}
        
      }; 
      
      List<Button> options = new ArrayList<Button>();
      
      // With scale 1: w = 60, wStep = 20, xStep = 80, so the buttons start at x = 10, 90, 170 and
      // so on, which fits a dialog width of options.size() * 80.
      int xOff = scale(10);
      int yOff = scale(40);
      int w = scale(60);
      int wStep = w / 3;
      int xStep = w + wStep;
      int bx = xOff;
      int by = yOff;
      int number = item.getCount();
     
      Button button = new Button(bx, by, w, w);
      button.setLabel(String.valueOf(0));
      button.setImage(MiscTextures.GENERIC_BUTTON);
      button.setTransparency(255);
      button.setAdditionalColor(red);
      options.add(button);
      bx += xStep;      
      
      button = new Button(bx, by, w, w);
      button.setLabel(String.valueOf(1));
      button.setImage(MiscTextures.GENERIC_BUTTON);
      button.setTransparency(255);      
      options.add(button);
      
      // Button sets: a count of 2 gives 0, 1, 2; a count of 3 gives 0, 1, 2, 3; a count of 7 gives
      // 0, 1, 5, 6, 7.
      if (number > 6) {
        bx += xStep;
        button = new Button(bx, by, w, w);
        button.setLabel(String.valueOf(5));
        button.setImage(MiscTextures.GENERIC_BUTTON);
        button.setTransparency(255);
        options.add(button);
      }
      
      if (number > 2) {
        bx += xStep;
        button = new Button(bx, by, w, w);
        button.setLabel(String.valueOf(number - 1));
        button.setImage(MiscTextures.GENERIC_BUTTON);
        button.setTransparency(255);
        options.add(button);
      }
      
      bx += xStep;
      button = new Button(bx, by, w, w);
      button.setLabel(String.valueOf(number));
      button.setImage(MiscTextures.GENERIC_BUTTON);
      button.setTransparency(255);
      options.add(button);
      
      int fx = -3;
      int fy = -3;
      int fw = 6;
      int fh = 6;
      // The frame is 6 larger than the dialog in each direction and both are centered, which
      // leaves a border of 3 around the dialog.
      frame = new Window(MiscTextures.FRAME, fx, fy, scale(options.size() * 80) + fw, 
          scale(120) + fh);
      frame.center();
      
      dialog = new Window(InventoryTextures.INVENTORY_BACK, 0, 0, 
          scale(options.size() * 80), scale(120));
      dialog.center();   
      
      Label label = new Label(scale(10), scale(9));
      label.setLabel(LangTranslator.translate("transfer_how_many"));
      label.setFont(smallFont);
      dialog.add(label);      
      
      for (Button b : options) {
        b.setFont(font);
        b.setListener(list);
        dialog.add(b);
      }  
      
      glassPane = new GlassPane(window);
      glassPane.setTransparency(20);
      glassPane.setImage(InventoryTextures.GLASS_PANE);
      window.add(glassPane);
      window.add(frame);
      window.add(dialog);
      // The glass pane goes to the front first and the dialog after it, so the dialog ends up on
      // top of it.
      glassPane.moveToFront();
      dialog.moveToFront();
      dialog.setFixed(true);
      // Reverse evaluation stays on while the dialog is shown and is switched off again in
      // clearSelection.
      window.setReverseEvaluation(true);
      
      return true;
    } else {
      // A component that is not an item view gets a settled selection of 0 and no dialog.
      selection = 0;
      selectionDone = true;
      return false;
    }    
  }

  public int getSelection() {
    return selection;
  }

  public boolean selectionDone() {
    return selectionDone;
  }

  public void clearSelection() {
    which = null;
    onWhat = null;
    x = 0;
    y = 0;
    org = null;
    selectionDone = false;
    // This resets to 0, not to the starting value of 1 that the field was given.
    selection = 0;
    
    window.remove(dialog);
    window.remove(glassPane);
    window.remove(frame);
    window.setReverseEvaluation(false);
  } 
  
  /**
   * The result is truncated toward zero; for example, a scale of 1.5 turns 45 into 67.
   */
  private int scale(int value) {
    return (int) (InventoryConfig.scale * value);
  }

}
