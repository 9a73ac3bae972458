/*
 * Flashes a screen-edge overlay on the side from which an NPC hit the player. showDamage picks one
 * of four sides and starts its fade, and process, called each frame, advances every active side's
 * fade by the elapsed ticks and blits it over the frame buffer.
 */
package com.threed.jpct.games.rpg.ui.ingame;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.texture.MiscTextures;

public class DamageIndicator {

	private Texture horizontal = MiscTextures.DAMAGE_TOP;
	private Texture vertical = MiscTextures.DAMAGE_LEFT;
	/**
	 * Per side (0 top, 1 right, 2 bottom, 3 left), time is the fade level from 0 to 20, and dir is
	 * +1 fading in, -1 fading out and 0 idle.
	 */
	private float[] time = new float[4];
	private float[] dir = new float[4];
	private SimpleVector tmp0 = new SimpleVector();
	private SimpleVector tmp1 = new SimpleVector();
	private Matrix tmpMat = new Matrix();

	public DamageIndicator() {

	}

	public void showDamage(Player player, Npc npc) {
		player.getRotation().getZAxis(tmp0);
		tmp1.set(npc.getPosition());
		tmp1.sub(player.getPosition());
		// The height difference is dropped, so only the horizontal direction counts.
		tmp1.y = 0;
		int which = 0;

		player.getRotation().invert3x3(tmpMat);
		float a = tmp0.calcAngle(tmp1);
		// Within 45 degrees of the player's z axis is side 0. Otherwise the offset is turned into
		// the player's local frame, where negative x picks 3, positive picks 1, and negative z
		// overrides both with 2.
		if (Math.abs(a) <= Math.PI / 4) {
			which = 0;
		} else {
			tmp1.matMul(tmpMat);
			which = tmp1.x < 0 ? 3 : 1;
			if (tmp1.z < 0) {
				which = 2;
			}
		}

		// A side that is already fading climbs again from its current level, not from 0.
		dir[which] = 1;
	}

	public void process(FrameBuffer buffer, long ticks) {
		int w = buffer.getWidth();
		int h = buffer.getHeight();
		for (int i = 0; i < 4; i++) {
			if (dir[i] != 0) {
				if (ticks != 0) {
					// At 5 ticks a frame the level runs 5, 10, 15, 20, then 25 is clamped to 20
					// and reversed, falling back to 0 where the side goes idle.
					time[i] += (dir[i] * ticks);
					if (time[i] > 20) {
						time[i] = 20;
						dir[i] = -1;
					} else if (time[i] <= 0) {
						time[i] = 0;
						dir[i] = 0;
					}
				}
				// Transparency is the level times 1.5, at most 30; sides 1 and 2 use negative
				// sizes anchored at the right and bottom edges.
				switch (i) {
				case 0:
					buffer.blit(horizontal, 0, 0, 0, 0, horizontal.getWidth(),
							horizontal.getHeight(), w, h / 3,
							(int) (time[i] * 1.5f), false);
					break;
				case 1:
					buffer.blit(vertical, 0, 0, w, 0, horizontal.getWidth(),
							horizontal.getHeight(), -w / 4, h,
							(int) (time[i] * 1.5f), false);
					break;
				case 2:
					buffer.blit(horizontal, 0, 0, 0, h, horizontal.getWidth(),
							horizontal.getHeight(), w, -h / 3,
							(int) (time[i] * 1.5f), false);
					break;
				case 3:
					buffer.blit(vertical, 0, 0, 0, 0, horizontal.getWidth(),
							horizontal.getHeight(), w / 4, h,
							(int) (time[i] * 1.5f), false);
					break;
				}
			}
		}
	}
}
