/*
 * DeathKnight configures a large, aggressive, non-pickable NPC through setters inherited from Npc
 * and Entity, and uses the Death Knight animation adapter. Each frame it runs the base NPC update
 * and then the shared attack logic. While the attack animation is in its middle section, it also
 * spawns green "spark" particles near the knight's body.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.transients.ParticleManager;

public class DeathKnight extends Npc {

	public DeathKnight() {
		super("deathknight");
		setTransparency(-1);
		setFadeable(true);
		setWaitDistance(1100);
		setWaitResolvedDistance(1200);
		setAggressive(true);
		setAttackDistance(1000);
		setCollisionDistance(3000);
		setWeaponRange(180);
		setAttackDelay(600);
		setPickable(false);
		setLarge(true);

		adapter = AnimationAdapter.createDeathKnightAdapter();

		getAttributes().setInitialHealth(700);
		setDamage(180);
		setExperience(650);
		setProspectiveIndex(0.4f);
	}

	/**
	 * The animation is read before super.process runs, so processAttack receives the animation
	 * that was active before this frame's update. 49 and 48 are passed as startFrame and dmgFrame.
	 */
	public void process(AbstractLocation location, FastList<ViewObject> objects, Player player, long time) {
		int anim = getAnimation();
		super.process(location, objects, player, time);
		processAttack(location, player, anim, getProspectiveIndex(), 49, 0.7f, 48, 0.7f);
	}

	protected void processAttack(AbstractLocation location, Player player, int anim, float attackStart, int startFrame, float startTime, int dmgFrame, float dmgTime) {
		super.processAttack(location, player, anim, attackStart, startFrame, startTime, dmgFrame, dmgTime);

		// The particle window is the open range 0.4 to 0.6. One particle is emitted on each
		// process call inside it, so the number of sparks depends on frame rate.
		float idx = getAnimationIndex();
		if (isAttacking() && idx > 0.4f && idx < 0.6f) {
			ViewObject view = getView();
			if (view != null) {
				XWorld world = view.getWorld();
				if (world != null) {
					ParticleManager pm = world.getParticleManager();

					// The spawn point is 40 units along the knight's Z axis, plus 22 along X, plus
					// -120 along Y. Then ±10 of random jitter is added to world x and y, and the
					// knight's position is added.
					tmp2 = getRotation().getZAxis(tmp2);
					tmp3 = getRotation().getXAxis(tmp3);
					tmp2.scalarMul(40);
					tmp3.scalarMul(22);
					tmp2.add(tmp3);
					tmp3 = getRotation().getYAxis(tmp3);
					tmp3.scalarMul(-120f);
					tmp2.add(tmp3);
					tmp2.x += Randomizer.randomFloat(-10, 10);
					tmp2.y += Randomizer.randomFloat(-10, 10);
					tmp2.add(getPosition());

					// The velocity is the Z axis scaled by 10, jittered by ±5 on x and y, and then
					// normalized and scaled by 2. The jitter only changes the direction, and the
					// speed is always 2.
					tmp3 = getRotation().getZAxis(tmp3);
					tmp3.scalarMul(10);
					tmp3.x += Randomizer.randomFloat(-5, 5);
					tmp3.y += Randomizer.randomFloat(-5, 5);
					tmp3.normalize(tmp3);
					tmp3.scalarMul(2);
					pm.addParticle(tmp2, tmp3, (getPosition().y + 500), Randomizer.randomInt(12, 22), true, 20, 1, RGBColor.GREEN, Randomizer.randomInt(2, 4), "spark");
				}
			}
		}
	}

}
