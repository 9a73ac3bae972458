/*
 * A tree plant with a replaceable view name, whose transparency and fading follow its stippled
 * flag and the global alpha-blended-trees setting.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.games.rpg.config.Settings;

public class Tree extends BasePlant {

    private String otherViewName = null;
    private boolean stippled = false;
    private boolean effects = true;

    public Tree() {
        super("tree");
        setMaxDistance(5400);
        // stippled is still false here, so transparency is 40 when alpha-blended trees are enabled
        // and -1 otherwise.
        setTransparency(Settings.ALPHA_BLENDED_TREES && !stippled ? 40 : -1);
        setFadeable(true);
        setCollisionDistance(350);
    }

    public void setOtherViewName(String otherViewName) {
        this.otherViewName = otherViewName;
    }

    public String getViewName() {
        return otherViewName == null ? super.getViewName() : otherViewName;
    }

    public boolean isStippled() {
        return stippled;
    }

    public void setStippled(boolean stippled) {
        // Reads the argument, not the field, so the transparency matches the value stored below;
        // clearing stippled leaves fading as it is.
        setTransparency(Settings.ALPHA_BLENDED_TREES && !stippled ? 40 : -1);

        if (stippled) {
            setFadeable(false);
        }
        
        this.stippled = stippled;
    }
    
    public boolean isEffects() {
        return effects;
    }
    
    public void setEffects(boolean effects) {
        this.effects = effects;
    }
}
