/*
 * An aggressive, large, unpickable wraith NPC with 300 health, 110 damage and 300 experience; it
 * sets no speed of its own. Each update runs the NPC logic, then attack handling.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Wraith extends Npc {

    public Wraith() {
        super("wraith");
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
        adapter = AnimationAdapter.createWraithAdapter();
        setProspectiveIndex(0.4f);
        setLarge(true);
        getAttributes().setInitialHealth(300);
        setDamage(110);
        setExperience(300);
    }

    public void process(AbstractLocation location, FastList<ViewObject> targets, Player player, long time) {

        // Held from before super.process so processAttack sees the previous animation.
        int animPrev = getAnimation();

        super.process(location, targets, player, time);

        // Both float arguments are 0.7 here, where the wolf and worg pass a smaller last value.
        processAttack(location, player, animPrev, getProspectiveIndex(), 30, 0.7f, 35, 0.7f);
    }
}
