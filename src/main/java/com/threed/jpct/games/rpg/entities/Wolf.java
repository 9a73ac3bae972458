/*
 * An aggressive, large, unpickable wolf NPC with 400 health, 80 damage and 250 experience, whose
 * per-frame update runs the common NPC logic and then its attack handling.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public class Wolf extends Npc {

    public Wolf() {
        super("wolf");
        setTransparency(-1);
        setFadeable(true);
        setWaitDistance(1100);
        setWaitResolvedDistance(1200);
        setAggressive(true);
        setAttackDistance(1000);
        setAttackDelay(600);
        setCollisionDistance(3000);
        setWeaponRange(150);
        setSpeed(3f);
        setPickable(false);
        setLarge(true);
        adapter = AnimationAdapter.createWolfAdapter();
        setProspectiveIndex(0.8f);
        getAttributes().setInitialHealth(400);
        setDamage(80);
        setExperience(250);
    }

    public void process(AbstractLocation location, FastList<ViewObject> targets, Player player, long time) {

        // Captured before super.process so processAttack receives the animation from before this
        // update.
        int animPrev = getAnimation();

        super.process(location, targets, player, time);
        
        // The last four arguments are wolf-specific; Worg and Wraith pass their own.
        processAttack(location, player, animPrev, getProspectiveIndex(), 29, 0.7f, 34, 0.5f);
    }
}
