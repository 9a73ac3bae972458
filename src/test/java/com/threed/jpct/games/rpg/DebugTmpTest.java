package com.threed.jpct.games.rpg;

import static com.threed.jpct.games.rpg.GameDriver.px;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.threed.jpct.games.gui.GUIComponent;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
	@Rule public final GameDriver host = new GameDriver();
	static String st(ShaderTerrain g) throws Exception {
		java.lang.reflect.Field a = g.gui.getClass().getDeclaredField("optionsDir"); a.setAccessible(true);
		java.lang.reflect.Field b = g.gui.getClass().getDeclaredField("optionsPos"); b.setAccessible(true);
		return a.get(g.gui) + " " + b.get(g.gui) + " vis " + g.gui.isVisible() + " active " + g.player.isActive() + " menu " + g.menu.isVisible() + " req " + g.request;
	}
	static void dump(GUIComponent c, String ind) {
		System.out.println("XX " + ind + c.getClass().getSimpleName() + " '" + c.getLabel() + "' " + c.getX() + "," + c.getY() + " " + c.getWidth() + "x" + c.getHeight() + " vis " + c.isVisible());
		for (int i = 0; c.children() != null && i < c.children().size(); i++) dump(c.children().get(i), ind + "  ");
	}
	@Test public void t() throws Exception {
		host.start();
		ShaderTerrain game = host.game;
		MainMenuTest.save(0);
		MainMenuTest.credits(host);
		host.tap(px(400), px(127));
		System.out.println("XX until " + host.until(() -> game.request == null && game.gui.isVisible(), 5000));
		GUIComponent g = host.find("options");
		System.out.println("XX options comp " + g + " " + (g == null ? "" : g.getParentX() + "," + g.getParentY() + " " + g.getX() + "," + g.getY()));
		System.out.println("XX locked " + com.threed.jpct.games.gui.GUI.isLocked() + " " + st(game));
		GUIComponent gear = host.find("options");
		host.tap(px(gear.getParentX() + gear.getX() + 16), px(gear.getParentY() + gear.getY() + 2));
		System.out.println("XX after " + com.threed.jpct.games.gui.GUI.isLocked() + " " + st(game));
		for (int i = 0; i < 10; i++) { host.runFor(100); GUIComponent e = host.find(com.threed.jpct.games.rpg.lang.LangTranslator.translate("exit_to_main")); System.out.println("XX exit " + (e == null ? null : e.getParentX() + "," + e.getParentY())); }
		host.tap(com.threed.jpct.games.rpg.lang.LangTranslator.translate("exit_to_main"));
		System.out.println("XX yes " + host.find(com.threed.jpct.games.rpg.lang.LangTranslator.translate("exit_yes")) + " " + st(game));
		dump(game.gui.getBag().getParent(), "");
		System.out.println("XX dialog " + host.find(com.threed.jpct.games.rpg.lang.LangTranslator.translate("want_to_exit")));
	}
}
