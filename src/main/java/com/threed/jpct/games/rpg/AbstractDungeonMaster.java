/*
 * Loads the ground, stone, door and dungeon-transition textures and builds the dungeon entrance
 * view once, when the class is initialised, registering it under "dungeon_entrance". At run time
 * it scans the visible entrance views for a portal the player can enter. Subclasses decide where
 * entrances go through placeEntrances.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.DungeonEntrance;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Portal;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.UniquePoint;
import com.threed.jpct.games.rpg.views.DungeonEntranceView;
import com.threed.jpct.games.rpg.views.ViewObject;

abstract public class AbstractDungeonMaster extends ComplexViewFactory<DungeonEntrance, DungeonEntranceView> {

    static {
        TextureManager tm = TextureManager.getInstance();
        ContentManager cm = ManagerProvider.getManager(ContentManager.class);

        tm.addTexture("ground", cm.readTexture("grass.jpg"));
        tm.addTexture("stone", cm.readTexture("rocks.jpg"));
        tm.addTexture("wooddoor", cm.readTexture("wooddoor.png"));
        tm.addTexture("transition_img", cm.readTexture("images/enter_dungeon.png"));

        DungeonEntranceView dev = new DungeonEntranceView(cm.readViewObject("dungeondoor.obj", 35f, (float) -(Math.PI / 2)));

        // The offset of -60 is baked into the mesh and the translation is then cleared, so later
        // positioning of the view starts from zero.
        dev.translate(0, -60, 0);
        dev.translateMesh();
        dev.clearTranslation();
        dev.build();
        dev.compile();

        put("dungeon_entrance", dev);
    }

    /**
     * Returns the first visible object whose portal reports ready to enter, in visible-list order
     * rather than by distance, or null when none is ready.
     */
    public Portal getNearestDungeon() {
        FastList<ViewObject> vos = getVisibleObjects();
        int size = vos.size();
        for (int i = 0; i < size; i++) {
            ViewObject vo = vos.get(i);
            Entity entity = vo.getCurrentEntity();
            Portal portal = Portal.class.cast(entity);
            if (portal.isReadyToEnter()) {
                return portal;
            }
        }
        return null;
    }

    public abstract void placeEntrances(Placer plac, String name, UniquePoint[] knownEntrances);

}
