package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

public abstract class Weapon extends Entity {

  /**
   * Attack type values stored in attackType.
   */
  public static final int ATTACK_SLASH = 0;
  public static final int ATTACK_STAB = 1;
  public static final int ATTACK_BASH = 2;
  
  /**
   * Start value of the best rating. It lets any real target win, and targetEnemy stays null if
   * none qualifies.
   */
  protected static final float NO_TARGET = 1e9f;

  protected float attackTicks = 0;
  protected boolean attacking = false;
  protected int attackType = 0;
  protected boolean hitChecked = false;
  protected float minDistance = 0f;
  
  protected Entity targetEnemy = null;
  protected SimpleVector targetPosition = new SimpleVector();
  
  private SimpleVector tmp1 = new SimpleVector();
  
  private long timeout = 0;
  private long timeoutStart = 0;
  
  private RGBColor magicColor = null;
  
  public Weapon(String viewName) {
    super(viewName);
    setMaxDistance(500f);
    setTransparency(-1);
    setFadeable(false);
    setSourceless(true);
  }
  
  public abstract void align(Player player);
  
  public abstract boolean use(Player player, FastList<ViewObject> targets, long timeStamp);
  
  public boolean isMeleeWeapon() {
    return true;
  }
       
  /**
   * Finds the most potential target from a set of ViewObjects. 
   */
  protected void findTarget(SimpleVector position, FastList<ViewObject> targets, SimpleVector aim) {
        
    // Copied so the position argument can be the same vector later changed by the caller.
    tmp1.set(position);
    
    int rad = targets.size();
    float best = NO_TARGET;
    targetEnemy = null;

    for (int i = 0; i < rad; i++) {

      ViewObject obj = targets.get(i);
      Entity e = obj.getCurrentEntity();
      
      // Only living Npcs count; other entities are skipped.
      if (e != null && e instanceof Npc && !Npc.class.cast(e).isDead()) {
        float val = getTargetValue(tmp1, obj, aim);

        // Lowest rating wins. A tie keeps the earlier object.
        if (val < best) {
          targetEnemy = e;
          obj.getTransformedCenter(targetPosition);
          minDistance = tmp1.distance(e.getPosition());
          best = val;
        }
      }
    }
  }

  /**
   * Rates the given object as a target. The lower the value, the better the target.
   */
  public abstract float getTargetValue(SimpleVector position, ViewObject obj, SimpleVector aim);
  
  /**
   * Applies an attack with this weapon.
   */
  public boolean attack() {
    if (!attacking && isReady()) {
      attackTicks = 0f;
      hitChecked = false;
      attacking = true;
      targetEnemy = null;

      // The weapon's weight doubles as its cooldown. A weight of zero or less sets no new
      // cooldown.
      int timeout = getWeight();
      if (timeout > 0)
        setTimeout(timeout);

      return true;
    } 
    return false;
  }

  /**
   * Returns true, if this weapon is doing an attack.
   */
  public boolean isAttacking() {
    return attacking;
  }
  
  /**
   * Is used to see if the weapon can be used.
   */
  public boolean isReady() {
    // True once timeout has elapsed since timeoutStart.
    return Ticker.hasPassed(timeoutStart, timeout);
  }
  
  /**
   * Checks for equality.
   */
  public boolean equals(Object obj) {
    // Weapons are equal by view name alone, so two instances of one weapon type match.
    if (obj instanceof Weapon) {
      return ((Weapon) obj).getViewName().equals(this.getViewName());
    } 
    return false;
  }

  /**
   * Generates a hashcode that is based on this weapon's name.
   */
  public int hashCode() {
    return this.getViewName().hashCode();
  }

  /**
   * Sets the magic color of this weapon.
   */
  public void setMagicColor(RGBColor color) {
    this.magicColor = color;
  }

  /**
   * Returns the magic color of this weapon. It's null for non-magical ones. 
   */
  public RGBColor getMagicColor() {
    return this.magicColor;
  }

  /**
   * Sets the timeout until this weapon can be used again. 
   */
  public void setTimeout(long timeout) {
    this.timeout = timeout;
    timeoutStart = Ticker.getTime();
  }

  /**
   * Returns the timeout until this weapon can be used again. 
   */
  public long getTimeout() {
    return timeout;
  }

  /**
   * Returns true, if this weapon is sticky.
   */
  public boolean isSticky() {
    return false;
  }
  
  /**
   * Saves the state of this object...
   */
  public void persist(PersistorStream out) throws Exception {
    // Field order must match restore: minDistance, timeout, colour as ARGB int or -1 when absent.
    out.write(minDistance);
    out.write(timeout);

    if (magicColor != null) {
      out.write(magicColor.getARGB());
    } else {
      out.write(-1);
    }     
    
    super.persist(out);
  }       
  
  /**
   * Restore. 
   */
  public void restore(RestorerStream in, PersistenceContext context)
      throws Exception {

    // Attack state is not persisted and is reset. timeoutStart 0 makes the saved timeout count
    // from time zero.
    attackTicks = 0f;
    attacking = false;
    attackType = 0;
    hitChecked = false;    
    targetEnemy = null;
    targetPosition.set(0, 0, 0);
    timeoutStart = 0;

    minDistance = in.readFloat();
    timeout = in.readLong();

    int color = in.readInt();
    if (color == -1) {
      magicColor = null;
    } else {
      // Unpacks ARGB into r, g, b, a. The unsigned shift keeps alpha positive, e.g. 0x80FF0000
      // gives r 255, g 0, b 0, a 128.
      magicColor = new RGBColor(
          (color & 16711680) >> 16, 
          (color & 65280) >> 8, 
          (color & 255),
          (color & 0xFF000000) >>> 24);
    }
      
    super.restore(in, context);    
  }

}
