package com.threed.jpct.games.rpg;

import static com.threed.jpct.games.rpg.GameDriver.px;
import static org.junit.Assert.*;

import com.threed.jpct.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

	@Rule
	public final GameDriver host = new GameDriver();

	@Test
	public void probe() throws Exception {
		host.start();
		Logger.setLogLevel(2);
		ShaderTerrain game = host.game;
		MainMenuTest.save(0);
		MainMenuTest.credits(host);
		System.out.println("PROBE continue");
		host.tap(px(400), px(127));
		host.runFor(1000);
		System.out.println("PROBE gear");
		host.tap(px(146), px(21));
		for (int i = 0; i < 10; i++) {
			host.runFor(100);
			System.out.println("PROBE y=" + (host.find("load_0") == null ? "-" : host.find("load_0").getParentY()) + " lock=" + com.threed.jpct.games.gui.GUI.isLocked());
		}
		System.out.println("PROBE exit");
		host.tap(px(625), px(90));
		System.out.println("PROBE dialog " + host.find(com.threed.jpct.games.rpg.lang.LangTranslator.translate("want_to_exit")));
	}
}
