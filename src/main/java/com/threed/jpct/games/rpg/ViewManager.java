/*
 * Declares what a view manager offers: named view blueprints, the current world and the inclusion
 * distance, per-frame processing that matches entities to view objects and collects pickables,
 * indoor view assignment for entities, and hiding or flushing views.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.views.ViewObject;

public interface ViewManager {
    void entityRemoved();

    void newFrame();

    void flush();

    void addBlueprint(String key, ViewObject value);

    void hide(Entity entity);

    void setCurrentWorld(XWorld world);

    void setIncludingDistance(float distance);

    ViewObject getBlueprint(String viewName);

    ViewObject assignIndoorView(XWorld indoor, Entity entity);

    void unsassignIndoorView(Entity entity);

    FastList<ViewObject> getPickables();

    void processEntities(FastList<? extends Entity> l, Player player);

    void processPooledEntities(AbstractLocation result, Player player, long time);

    ListPosition processEntities(FastList<? extends Entity> l, Player player, FastList<ViewObject> pickables, AssignmentListener indoorAssignmentListener);
}
