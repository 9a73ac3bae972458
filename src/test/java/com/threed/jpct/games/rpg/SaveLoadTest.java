package com.threed.jpct.games.rpg;

import static com.threed.jpct.games.rpg.GameDriver.px;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.ui.ingame.GameIcons;
import com.threed.jpct.games.rpg.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Jobs 6 and 5: save to a slot and load it back, from the options panel that the HUD gear opens
 * (storage panel i at window x 10 + 100i: "load_i" at y 70, "save_i" at y 130).
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

	@Rule
	public final GameDriver host = new GameDriver();

	/** Into the game: from the main menu, if it shows, 'continue' with a copy of the start snapshot in slot 0. */
	static void play(GameDriver host) throws Exception {
		if (host.game.menu.isVisible()) {
			MainMenuTest.save(0);
			MainMenuTest.credits(host);
			host.tap(px(400), px(127));
		}
		assertTrue(host.until(() -> host.game.request == null && host.game.gui.isVisible(), 5000));
	}

	/** Taps the HUD gear (the game may have moved it off a navigation bar) and waits until the panel is down. */
	static void options(GameDriver host) throws Exception {
		Field f = GameIcons.class.getDeclaredField("gear");
		f.setAccessible(true);
		GUIComponent gear = (GUIComponent) f.get(host.game.gui);
		host.tap(gear);
		assertTrue(host.until(() -> gear.getParentY() >= 0, 2000));
	}

	static File[] slot(int n) {
		return GameDriver.file("").listFiles((d, name) -> name.startsWith("savegame" + n + "_"));
	}

	private static long count(ShaderTerrain game, int id) {
		return game.inventory.getInventory().stream().flatMap(Arrays::stream).filter(i -> i != null && i.getId() == id).count();
	}

	@Test
	public void saveThenChangeThenLoadGivesTheSavedGameBack() throws Exception {
		host.start();
		ShaderTerrain game = host.game;
		play(host);
		File old = GameDriver.file("savegame2_1000000000000");
		Files.write(old.toPath(), new byte[] { 1 });

		options(host);
		host.tap("save_2");
		assertTrue(host.until(() -> game.request == null, 2000));
		File[] saved = slot(2);
		assertEquals(1, saved.length);
		assertFalse(old.exists());
		assertArrayEquals(new byte[] { 0x1f, (byte) 0x8b }, Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 2));

		SimpleVector pos = new SimpleVector(game.player.getPosition());
		int gold = game.player.getGold();
		long potions = count(game, 86);
		host.drag(px(105), px(375), px(105), px(290));
		assertTrue(pos.distance(game.player.getPosition()) > 50);
		game.player.addGold(77);
		game.inventory.addItem(ItemBlueprints.getItem(86));

		options(host);
		assertNotNull(host.find(FileUtils.getFileLabel(saved[0].getName(), 2, false)));
		host.tap("load_2");
		assertTrue(host.until(() -> game.request == null, 5000));
		assertEquals(0, pos.distance(game.player.getPosition()), 1);
		assertEquals(gold, game.player.getGold());
		assertEquals(potions, count(game, 86));
	}
}
