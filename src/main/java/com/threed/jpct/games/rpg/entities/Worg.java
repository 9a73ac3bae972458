/*
 * An aggressive, unpickable worg NPC with 200 health, 50 damage and 110 experience; unlike the
 * wolf, it is not marked large. Each update runs the NPC logic, then attack handling.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Worg extends Npc {

  public Worg() {
    super("worg");
    setTransparency(-1);
    setFadeable(true);
    setWaitDistance(1100);
    setWaitResolvedDistance(1200);
    setAggressive(true);
    setAttackDistance(1000);
    setAttackDelay(600);
    setCollisionDistance(3000);
    setWeaponRange(150);
    setPickable(false);
    setSpeed(3f);
    adapter = AnimationAdapter.createWorgAdapter();
    // Prospective index 0.35, lower than the wolf's 0.8.
    setProspectiveIndex(0.35f);
    getAttributes().setInitialHealth(200);
    setDamage(50);
    setExperience(110);
  }

  public void process(AbstractLocation location, FastList<ViewObject> targets, Player player, long time) {

    // Read before super.process so processAttack gets the animation from before this update.
    int animPrev = getAnimation();

    super.process(location, targets, player, time);
    
    processAttack(location, player, animPrev, getProspectiveIndex(), 69, 0.7f, 71, 0.4f);
  }
}
