package com.threed.jpct.games.rpg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvProbeTest {
	@Rule
	public final GameDriver host = new GameDriver();

	@Test
	public void probe() throws Exception {
		for (int i = 0; i < 4; i++) {
			try {
				new InventoryTest().anItemDraggedToTheDropSlotIsThrownInABagThatCanBePickedUp();
				new InventoryTest().theQuickSlotBarDrinksPotionsAndSwapsWeapons();
				new TradeTest().theTraderSellsAndBuysForGoldAndRestocksAfterTenMinutes();
			} catch (Throwable t) {
				System.out.println("PROBE fail " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}
