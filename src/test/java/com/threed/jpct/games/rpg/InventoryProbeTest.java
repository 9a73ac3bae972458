package com.threed.jpct.games.rpg;

import static com.threed.jpct.games.rpg.GameDriver.px;

import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.ui.inventory.InventoryBody;
import com.threed.jpct.games.rpg.util.Ticker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryProbeTest {
	@Rule
	public final GameDriver host = new GameDriver();

	static InventoryBody body0(ShaderTerrain g) { return g.inventory.getWindow().getBody(); }
	@Test
	public void probe() throws Exception {
		ShaderTerrain game = WalkTest.atStart(host);
		System.out.println("PROBE axe slot " + game.inventory.addItem(ItemBlueprints.getItem(9)));
		System.out.println("PROBE shield slot " + game.inventory.addItem(ItemBlueprints.getItem(24)));
		com.threed.jpct.Logger.setLogLevel(2);
		host.tap("inventory");
		com.threed.jpct.games.rpg.ui.inventory.InventoryItemView v = com.threed.jpct.games.rpg.ui.inventory.InventoryViewMapper.getView(body0(game).getRightHandItem());
		System.out.println("PROBE sword view at " + (v.getParentX() + v.getX()) + "," + (v.getParentY() + v.getY()));
		v = com.threed.jpct.games.rpg.ui.inventory.InventoryViewMapper.getView(game.inventory.getInventory().get(0)[0]);
		System.out.println("PROBE axe view at " + (v.getParentX() + v.getX()) + "," + (v.getParentY() + v.getY()) + " vis " + v.isVisible());
		System.out.println("PROBE visible " + game.inventory.isVisible() + " paused " + Ticker.isPaused());
		InventoryBody body = game.inventory.getWindow().getBody();
		host.drag(px(60), px(103), px(611), px(209));
		System.out.println("PROBE right " + body.getRightHandItem().getId());
		host.tap(px(33 + 80 + 36), px(27));
		host.drag(px(60), px(103), px(750), px(209));
		System.out.println("PROBE left " + body.getLeftHandItem());
		host.tap(px(777), px(22));
		System.out.println("PROBE visible " + game.inventory.isVisible() + " weapon " + game.player.getCurrentWeapon() + " prot " + game.player.getAttributes().getModifiedProtection());
	}
}
