/*
 * An animated vulture that listens for arrow-hit broadcasts and can be set flying along a curving
 * path. When hit, it awards experience, sheds feather and blood particles and is moved far out of
 * the level. setFlying sets the flight state held in flying and dir, process advances it, and
 * setActive resets it.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.BroadcastReceiver;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.transients.ParticleManager;

/**
 * A vulture that can fly away and be shot down with arrows.
 */
public class Vulture extends AnimatedEntity implements BroadcastReceiver {

    private SimpleVector dir = new SimpleVector();
    private SimpleVector tmp = new SimpleVector();
    private SimpleVector tmp2 = new SimpleVector();
    private SimpleVector tmp3 = new SimpleVector();
    private boolean flying = false;
    
    public Vulture() {
        super("vulture");
        adapter = AnimationAdapter.createVultureAdapter();
        setMaxDistance(3000f);
        setTransparency(-1);
        setFadeable(true);
        setCollisionDistance(5000f);

        // Registers for arrow hits only; the event handler below still checks the event type.
        Broadcaster.addReceiver(this, BroadcastEvent.HIT_BY_ARROW);        
    }

    public void process(AbstractLocation location, Player player, long time) {

        if (flying) {
            // Moves by dir scaled by the elapsed time, then bends dir about the local X axis by
            // 0.0005 per time unit, so the flight arcs; tmp is reused for the axis only after
            // translate has used it.
            tmp.set(dir);
            float t = time;
            tmp.scalarMul(t);
            translate(tmp);
        
            dir.rotateAxis(getRotation().getXAxis(tmp), 0.0005f*t);
        }

        super.process(location, player, time);
    }
    
    public void setActive(boolean active) {
        super.setActive(active);
        
        // Any activation change grounds the bird.
        flying = false;
    }
    
    public boolean isFlying() {
        return flying;
    }
    
    public void setFlying() {
        this.setAnimation(3);
        // Takes the facing Z axis flattened to the horizontal plane, tilts it about the X axis by
        // -0.8 minus a sixth of a random value, and scales it by 2 plus a quarter of one.
        dir = this.getRotation().getZAxis(dir);
        dir.y = 0;
        dir.rotateAxis(getRotation().getXAxis(tmp), -0.8f-Randomizer.getRealRandom()/6f);
        dir.scalarMul(2+Randomizer.getRealRandom()/4f);
        flying = true;
    }

    public void process(BroadcastEvent event, Player source) {
        if (isVisible() && event.getType() == BroadcastEvent.HIT_BY_ARROW) {
            ViewObject object = getView();                    

            if (object != null && (object.wasTargetOfLastCollision() || event.getTarget() == this)) {
                // A flying vulture is worth 300 experience, a sitting one 10.
                int exp = isFlying() ? 300 : 10;
                source.getAttributes().addExperience(exp);
                bleed(getPosition());
                // Moves the bird to (-20000, 0, -20000) instead of removing it.
                getPosition().set(-20000f, 0, -20000f);
            }
        }
    }
    
    protected void bleed(SimpleVector position) {

        ViewObject view = getView();

        if (view != null) {
            XWorld world = view.getWorld();

            if (world != null) {

                ParticleManager pm = world.getParticleManager();
                tmp3.set(position);
                tmp2.set(0, -5, 0);                
                pm.addParticle(tmp3, tmp2, 0, Randomizer.randomInt(8, 13), false, 40, 1,
                               null, 10, "feather");
                pm.addParticle(tmp3, tmp2, 0, Randomizer.randomInt(10, 20), false, 10, 1,
                               null, 5, "blood");
            }
        }
    }

}
