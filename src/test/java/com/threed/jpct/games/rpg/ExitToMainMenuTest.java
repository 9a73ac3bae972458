package com.threed.jpct.games.rpg;

import static com.threed.jpct.games.rpg.GameDriver.px;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.Musics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7: exit to the main menu from the options panel. On this host the game shifts the HUD parts near
 * the right edge (the options panel among them) left by the navigation bar's width, so they are tapped
 * where they show.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitToMainMenuTest {

	@Rule
	public final GameDriver host = new GameDriver();

	static void openExitDialog(GameDriver host) {
		host.tap("options");
		host.runFor(500);
		host.tap(LangTranslator.translate("exit_to_main"));
	}

	/** Options, exit to main menu, yes. */
	static void exitToMainMenu(GameDriver host) {
		openExitDialog(host);
		host.tap(LangTranslator.translate("exit_yes"));
		assertTrue(host.until(() -> host.game.menu.isVisible(), 2000));
		assertFalse(host.game.player.isActive());
	}

	@Test
	public void exitAsksAndOnYesShowsTheMainMenu() throws Exception {
		host.start();
		ShaderTerrain game = host.game;
		MainMenuTest.save(0);
		MainMenuTest.credits(host);
		host.tap(px(400), px(127));
		assertTrue(host.until(() -> game.request == null && game.gui.isVisible(), 5000));

		openExitDialog(host);
		assertNotNull(host.find(LangTranslator.translate("want_to_exit")));
		host.tap(LangTranslator.translate("exit_no"));
		assertTrue(game.player.isActive());
		assertFalse(game.menu.isVisible());

		exitToMainMenu(host);
		assertNull(game.player.getCurrentWeapon());
		assertTrue(host.until(() -> Musics.MENU.equals(MusicPlayer.isPlaying()), 2000));
		assertNull(game.menu.getToLoad());
	}
}
