package com.threed.jpct.games.rpg;

import static com.threed.jpct.games.rpg.WalkTest.*;
import com.threed.jpct.games.rpg.entities.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
	@Rule
	public final GameDriver host = new GameDriver();

	void p(String s) { Player pl = host.game.player; System.out.println("PROBE " + s + " pos=" + pl.getPosition() + " near=" + pl.isNearEnemies() + " thr=" + pl.isThreatened() + " tgt=" + pl.isTarget() + " hp=" + pl.getAttributes().getHealth() + " music=" + MusicPlayer.isPlaying() + " indoor=" + host.game.wilderness.isIndoor());
		for (Entity e : host.game.monsterLair.getEntities().asList()) if (e instanceof Npc) System.out.println("PROBE   npc " + ((Npc) e).getName() + " " + e.getPosition() + " d=" + e.getPosition().distance(pl.getPosition()));
	}

	@Test
	public void probe() throws Exception {
		atStart(host);
		p("start");
		walk(host, 0, -60, () -> pos(host).z >= 3500, 3000);
		p("z3500");
		walk(host, -60, 0, () -> pos(host).x <= 20994, 8000);
		p("x");
		walk(host, 0, -60, () -> host.game.wilderness.isIndoor(), 2000);
		p("door");
		host.runFor(2500);
		p("in");
	}
}
