/*
 * Holds the state and behaviour that concrete players share: position, body rotation, view
 * rotation, pitch, equipment, gold and combat flags. process runs every frame. It advances the
 * attributes, updates the low-health heartbeat, moves the camera to the player, and aligns and
 * uses the equipped weapon and shield. push and pop keep a single saved copy of orientation and
 * position. persist and restore use one fixed field order, and restore then reads the weapon,
 * shield and attributes in the same order that getPersistableChildren lists them. applyEquipment
 * builds the weapon and shield from item attributes and rebuilds the permanent modifiers from all
 * nine slots.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.character.Shaker;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.entities.Axe;
import com.threed.jpct.games.rpg.entities.Bow;
import com.threed.jpct.games.rpg.entities.Deployable;
import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemAttributes;
import com.threed.jpct.games.rpg.entities.Shield;
import com.threed.jpct.games.rpg.entities.Sword;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.Coloring;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;

import java.util.List;

public abstract class AbstractPlayer implements Player {

    protected float[] sensivityDivs = new float[] {3f, 2f, 1.0f, 0.5f};

    /**
     * Camera orientation, copied into the camera every frame; alignOrientation keeps it the
     * inverse of rot, and in fly mode getRotation is derived from it.
     */
    protected Matrix viewRot = new Matrix();

    /**
     * Collision ellipsoid radii; setDungeonMode switches y between 50 and 56, and climbDown
     * offsets the position by y around its collision test.
     */
    protected SimpleVector ellipsoid = new SimpleVector(20, 50, 20);

    /**
     * Tracks ellipsoid.y, set to the same 50 or 56 by setDungeonMode.
     */
    protected float size = 50f;

    /**
     * Minus two degrees in radians, about -0.0349.
     */
    protected float turnSpeed = (float) Math.toRadians(-2.0);

    protected SimpleVector pos = new SimpleVector();

    protected Matrix rot = new Matrix();

    protected boolean dungeonMode = false;

    /**
     * Pitch angle, reset to 0 whenever both rotations are reset to identity.
     */
    protected float xAngle = 0f;

    protected boolean flyMode = false;

    protected Weapon weapon = null;

    protected Shield shield = null;

    /**
     * Holds the equipped weapon and shield; the setters rebuild it from scratch on every change.
     */
    protected FastList<Weapon> weapons = new FastList<Weapon>();
    /**
     * Snapshot handed out by getWeapons; the same instance is refilled on each call.
     */
    private FastList<Weapon> weaponsClone = new FastList<Weapon>();

    protected Level currentLevel = null;

    protected Deployable currentBuilding = null;

    /**
     * This field and the three below are written by push and read back by pop; they are persisted
     * only while pushed is true.
     */
    protected Matrix rotSave = new Matrix();

    protected Matrix viewRotSave = new Matrix();

    protected SimpleVector posSave = new SimpleVector();

    protected float xAngleSave = 0f;

    /**
     * -1 in both click coordinates means no click is pending; consumeClick restores that state.
     */
    protected int xClick = -1;

    protected int yClick = -1;

    /**
     * Tick timestamp from setStunned; isStunned stays true for 300 time units after it.
     */
    protected long stunnedTime = 0;

    /**
     * Tick timestamp from setInvincible; isInvincible stays true for 3000 time units after it.
     */
    protected long invincibleTime = 0;

    /**
     * Guards the one-entry stack: push throws if set, pop throws if clear.
     */
    protected boolean pushed = false;

    protected boolean attacking = false;

    protected boolean nearEnemies = false;

    protected boolean target = false;

    protected boolean threatened = false;

    protected boolean waitForRelease = false;

    protected Attributes attributes = new Attributes();

    /**
     * Starting amount; the constructor raises it to 50000 under GOD_MODE.
     */
    protected int gold = 50;

    protected String name = "Player";

    protected SimpleVector lastMove = new SimpleVector();

    protected Item currentItem = null;

    protected Shaker shaker = new Shaker();

    /**
     * Scratch vectors reused by climbDown on every call instead of allocating.
     */
    private SimpleVector tmp = new SimpleVector();

    private SimpleVector tmp2 = new SimpleVector();

    private boolean active = true;

    private boolean scripted = false;

    /**
     * Starts at full health; GOD_MODE multiplies gold by 1000 and sets speed to 8.
     */
    public AbstractPlayer() {
        attributes.setHealth(attributes.getMaxHealth());
        if (Settings.GOD_MODE) {
            gold *= 1000;
            attributes.setSpeed(8);
        }
    }

    public Matrix getViewRotation() {
        return viewRot;
    }

    /**
     * Dungeon speed is divided by 1.6875, so a modified speed of 6.75 becomes 4.
     */
    public float getMoveSpeed() {
        float speed = attributes.getModifiedSpeed();
        if (dungeonMode) {
            return speed / 1.6875f;
        }
        return speed;
    }

    public void setViewRotation(Matrix viewRotation) {
        viewRot = viewRotation;
    }

    /**
     * Half turn: the view turns about its own Y axis and the body about Y, so both orientations
     * stay matched.
     */
    public void turn() {
        viewRot.rotateAxis(viewRot.getYAxis(), (float) Math.PI);
        rot.rotateY((float) Math.PI);
    }

    public SimpleVector getLastMove() {
        return lastMove;
    }

    /**
     * Saves rotation, view rotation, position and pitch, then resets only the orientation; the
     * position stays where it is until pop.
     */
    public void push() {
        if (pushed) {
            throw new RuntimeException("Player stack is only one entry deep!");
        }

        pushed = true;

        rotSave.setTo(rot);
        viewRotSave.setTo(viewRot);
        posSave.set(pos);
        xAngleSave = xAngle;

        rot.setIdentity();
        viewRot.setIdentity();
        xAngle = 0;
    }

    /**
     * Same reset as push, but saves nothing and leaves pushed and the position untouched.
     */
    public void reset() {
        rot.setIdentity();
        viewRot.setIdentity();
        xAngle = 0;
    }

    /**
     * Besides restoring the saved state, moves every equipped item back to the saved position so
     * they do not stay where the player was while pushed.
     */
    public void pop() {
        if (!pushed) {
            throw new RuntimeException("pop without push!");
        }

        pushed = false;

        rot.setTo(rotSave);
        viewRot.setTo(viewRotSave);
        xAngle = xAngleSave;
        pos.set(posSave);

        int size = weapons.size();
        for (int i = 0; i < size; i++) {
            weapons.get(i).setPosition(posSave);
        }
    }

    /**
     * The matrices are copied so later turns don't change the backup; the pitch is boxed as a
     * Float. The position is not included. restore expects exactly this layout.
     */
    public Object[] backup() {
        return new Object[] {new Matrix(rot), new Matrix(viewRot), xAngle};
    }

    public void restore(Object[] bckp) {
        rot.setTo((Matrix) bckp[0]);
        viewRot.setTo((Matrix) bckp[1]);
        xAngle = ((Float) bckp[2]).floatValue();
    }

    /**
     * Without an active weapon this returns false and leaves attacking as it was.
     */
    public boolean attack() {
        if (weapon != null && weapon.isActive()) {
            attacking = weapon.attack();
            return attacking;
        }
        return false;
    }

    /**
     * Writes the global Config collision values, so the change applies to every collision check,
     * not only the player's. Dungeon uses offset 100, threshold 0.005 and height 56; outdoors uses
     * 130, 0.05 and 50.
     */
    public void setDungeonMode(boolean dungeon) {
        if (dungeon) {
            Config.collideOffset = 100f;
            Config.collideEllipsoidThreshold = 0.005f;
            ellipsoid.y = 56;
            size = 56;
        }
        else {
            Config.collideOffset = 130f;
            Config.collideEllipsoidThreshold = 0.05f;
            ellipsoid.y = 50;
            size = 50;
        }

        dungeonMode = dungeon;
    }

    public boolean isDungeonMode() {
        return dungeonMode;
    }

    /**
     * Loops sound 83 while the health ratio is at most 0.2 and the player is alive, at volume 0.5
     * minus twice the ratio. For example, 10 of 100 health gives ratio 0.1 and volume 0.3, and a
     * ratio of 0.2 gives 0.1. Otherwise the sound is stopped.
     */
    public void heartBeat(SoundManager soundManager) {
        float scale = ((float) attributes.getHealth()) / attributes.getMaxHealth();
        if (scale <= 0.2f && !isDead()) {
            soundManager.play(83, 0.5f - (scale * 2), true);
        }
        else {
            soundManager.stop(83);
        }
    }

    public void process(Camera cam, AbstractLocation location, FastList<ViewObject> colliders, long time) {
        // The flag passed along is true when dead, near enemies or targeted.
        attributes.process(time, isDead() || isNearEnemies() || isTarget(), this);
        if (location != null) {
            heartBeat(location.getSoundManager());
        }

        if (getPosition() != null) {
            cam.setPosition(getPosition());
            cam.getBack().setTo(getViewRotation());
            // Aligning before use tests hits from the weapon's current pose; the attack sound
            // plays only when use reports true and a location exists.
            if (weapon != null && weapon.isActive()) {
                weapon.align(this);
                if (colliders != null && weapon.use(this, colliders, time) && location != null) {
                    location.getSoundManager().playInAttackSound(weapon);
                }
                // Attacking stays true until the weapon reports ready again.
                attacking = !weapon.isReady();
            }
            else {
                attacking = false;
            }
            if (shield != null && shield.isActive()) {
                shield.align(this);
            }
        }
    }

    /**
     * Stores the caller's vector itself, so later changes to it move the player.
     */
    public void setPosition(SimpleVector position) {
        pos = position;
    }

    public SimpleVector getPosition() {
        return pos;
    }

    public void setRotation(Matrix rotation) {
        rot = rotation;
    }

    /**
     * In fly mode the result is computed by 3x3 inversion of the view rotation; otherwise it is
     * the body rotation.
     */
    public Matrix getRotation() {
        if (flyMode) {
            return viewRot.invert3x3();
        }
        else {
            return rot;
        }
    }

    public void setFlyMode(boolean flymode) {
        // Orientation and pitch are reset only when the mode actually changes.
        if (this.flyMode != flymode) {
            viewRot.setIdentity();
            rot.setIdentity();
            xAngle = 0f;
        }
        this.flyMode = flymode;
    }

    public boolean isFlyMode() {
        return flyMode;
    }

    public FastList<Weapon> getWeapons() {
        // Uses the same lock that applyEquipment holds while swapping equipment, so the copy is
        // never taken from a half-rebuilt list.
        synchronized (this) {
            weaponsClone.replace(weapons);
            return weaponsClone;
        }
    }

    public Shield getCurrentShield() {
        return shield;
    }

    /**
     * Hides the old shield's view, then rebuilds the list with the shield first and the weapon
     * after it; setCurrentWeapon orders them the other way round.
     */
    public void setCurrentShield(Shield s, ViewManager viewManager) {
        if (shield != null) {
            viewManager.hide(shield);
        }
        shield = s;

        weapons.clear();
        if (s != null) {
            weapons.add(s);
        }

        if (weapon != null) {
            weapons.add(weapon);
        }
    }

    public Weapon getCurrentWeapon() {
        return weapon;
    }

    /**
     * Hides the old weapon's view, then rebuilds the list with the weapon first and the shield
     * after it.
     */
    public void setCurrentWeapon(Weapon w, ViewManager vm) {
        if (weapon != null) {
            vm.hide(weapon);
        }
        weapon = w;

        weapons.clear();
        if (w != null) {
            weapons.add(w);
        }

        if (shield != null) {
            weapons.add(shield);
        }
    }

    public int getXClick() {
        return xClick;
    }

    public int getYClick() {
        return yClick;
    }

    public void consumeClick() {
        xClick = -1;
        yClick = -1;
    }

    public void setWaitForRelease(boolean waitForRelease) {
        this.waitForRelease = waitForRelease;
    }

    public boolean isWaitForRelease() {
        return waitForRelease;
    }

    public Level getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Level level) {
        currentLevel = level;
    }

    public boolean isAttacking() {
        return attacking;
    }

    public void setAttacking(boolean attacking) {
        this.attacking = attacking;
    }

    public boolean isDead() {
        return attributes.isDead();
    }

    public boolean isNearEnemies() {
        return nearEnemies;
    }

    public void setNearEnemies(boolean nearEnemies) {
        this.nearEnemies = nearEnemies;
    }

    public boolean isThreatened() {
        return threatened;
    }

    public void setThreatened(boolean threatened) {
        this.threatened = threatened;
    }

    public boolean isTarget() {
        return target;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public int getGold() {
        return gold;
    }

    public void addGold(int count) {
        gold += count;
    }

    /**
     * The subtraction happens before the check, so callers must make sure getGold covers count;
     * for example, 30 gold spending 50 leaves -20 and throws "-20/50".
     */
    public void spendGold(int count) {
        gold -= count;
        if (gold < 0) {
            throw new RuntimeException("Gold dropped below 0: " + gold + "/" + count);
        }
    }

    public void setGold(int count) {
        gold = count;
    }

    public Deployable getCurrentBuilding() {
        return currentBuilding;
    }

    /**
     * The write order here must match the read order in restore; the saved push state is written
     * only when pushed, and -1 stands for no current item.
     */
    public void persist(PersistorStream stream) throws Exception {
        stream.write(dungeonMode);
        stream.write(pos);
        stream.write(rot);
        stream.write(viewRot);
        stream.write(xAngle);
        stream.write(pushed);
        if (pushed) {
            stream.write(posSave);
            stream.write(rotSave);
            stream.write(viewRotSave);
            stream.write(xAngleSave);
        }
        stream.write(gold);
        stream.write(name);

        stream.write(currentItem != null ? currentItem.getId() : -1);
    }

    /**
     * Fast healing and shaking are stopped before any state is read. The fields are read in
     * persist's order, then the weapon and shield are re-equipped through the setters, which also
     * hide the previous views. Attributes come last, and a dead player gets full health back.
     */
    public void restore(RestorerStream stream, PersistenceContext context) throws Exception {
        getAttributes().setFastHeal(false);

        shaker.stop();

        stream.skipName();
        dungeonMode = stream.readBoolean();
        pos.set(stream.readVector());
        rot.setTo(stream.readMatrix());
        viewRot.setTo(stream.readMatrix());
        xAngle = stream.readFloat();
        pushed = stream.readBoolean();
        if (pushed) {
            posSave.set(stream.readVector());
            rotSave.setTo(stream.readMatrix());
            viewRotSave.setTo(stream.readMatrix());
            xAngleSave = stream.readFloat();
        }

        gold = stream.readInt();

        name = stream.readString();

        int itemId = stream.readInt();

        if (itemId == -1) {
            currentItem = null;
        }
        else {
            currentItem = ItemBlueprints.getItem(itemId);
        }

        Weapon weapon = (Weapon) Restorer.restoreNext(stream, context);
        Shield shield = (Shield) Restorer.restoreNext(stream, context);

        setCurrentWeapon(weapon, context.getViewManager());
        setCurrentShield(shield, context.getViewManager());

        stream.skipName();
        attributes.restore(stream, context);
        if (attributes.isDead()) {
            Logger.log("Player has been saved with no health...that shouldn't happen, resetting health to max value!");
            attributes.setHealth(attributes.getMaxHealth());
        }
    }

    /**
     * The order weapon, shield, attributes must match the order restore reads them in.
     */
    public List<Persistable> getPersistableChildren() {
        return PersistableFactory.getList(this.weapon, this.shield, this.attributes);
    }

    /**
     * Only when leaving a building (a non-null building replaced by null) is the player turned to
     * face its exit rotation.
     */
    public void setCurrentBuilding(Deployable building) {
        if (currentBuilding != null && building == null) {
            alignOrientation(currentBuilding, currentBuilding.getExitRotation());
        }
        currentBuilding = building;
    }

    /**
     * Takes the entity's Z axis, flattens it to the horizontal plane, normalizes it and turns it
     * by angle about Y. It builds the body rotation from that direction with up vector (0,1,0) and
     * sets the view rotation to its inverse. Pitch is reset. A null entity changes nothing.
     */
    public void alignOrientation(Entity object, float angle) {
        if (object == null) {
            return;
        }

        SimpleVector z = object.getRotation().getZAxis();
        z.y = 0;
        z = z.normalize(z);
        z.rotateY(angle);

        Matrix m = z.getRotationMatrix(new SimpleVector(0, 1, 0));

        getRotation().setTo(m);
        Matrix mi = m.invert3x3();

        getViewRotation().setTo(mi);
        xAngle = 0f;
    }

    public void applyEquipment(ViewManager manager, Item one, Item two, Item three, Item four, Item five, Item six, Item seven, Item eight, Item nine, boolean demo) {
        Logger.log("Applying equipment!");

        Shield s = null;
        Weapon w = null;
        boolean twoHanded = false;

        // Slot one decides the weapon type: ranged gives a Bow, blunt gives an Axe, anything else
        // gives a Sword. Without attributes, no weapon is built.
        if (one != null) {
            ItemAttributes attr = one.getAttributes();
            if (attr != null) {
                twoHanded = attr.isTwoHanded();
                if (attr.isRanged()) {
                    w = new Bow();
                } else {
                    if (attr.isBlunt()) {
                        w = new Axe();
                    } else {
                        w = new Sword();
                    }
                }

                w.setDamage(attr.getDamage());
                w.setScale(attr.getScale());
                w.setColor(Coloring.getColor(attr.getAdditionalColor()));
                w.setWeight(attr.getWeight());
                w.setMagicColor(Coloring.getColor(attr.getMagicColor()));
            } else {
                Logger.log("No attributes defined for weapon " + one.getId());
            }
        }

        if (two != null) {
            ItemAttributes attr = two.getAttributes();
            s = new Shield();
            s.setProtection(attr.getProtection());
        }

        // A shield can only be used together with a one-handed melee weapon (or none)
        if (twoHanded || (w != null && !w.isMeleeWeapon())) {
            s = null;
            two = null;
        }

        // Same lock as getWeapons, so readers never see the list between the two rebuilds.
        synchronized (this) {
            setCurrentWeapon(w, manager);
            setCurrentShield(s, manager);
        }

        // Demo weapons get a timeout of 1800 / 2 = 900.
        if (w != null && demo) {
            w.setTimeout(1800 / 2);
        }

        Attributes attr = getAttributes();

        // Clearing first means re-equipping the same items does not stack their modifiers.
        attr.clearPermanentModifiers();

        addModifier(attr, one);
        addModifier(attr, two);
        addModifier(attr, three);
        addModifier(attr, four);
        addModifier(attr, five);
        addModifier(attr, six);
        addModifier(attr, seven);
        addModifier(attr, eight);
        addModifier(attr, nine);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStunned() {
        stunnedTime = Ticker.getTime();
    }

    public boolean isStunned() {
        return !Ticker.hasPassed(stunnedTime, 300);
    }

    public void setInvincible() {
        invincibleTime = Ticker.getTime();
    }

    public boolean isInvincible() {
        return !Ticker.hasPassed(invincibleTime, 3000);
    }

    public Item getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(Item i) {
        currentItem = i;
    }

    /**
     * The given health also becomes the max base health and the max health, so the player starts
     * at full health.
     */
    public void assignAttributes(Attributes attr) {
        if (attr != null) {
            Attributes a = getAttributes();
            a.setConstitution(attr.getConstitution());
            a.setStrength(attr.getStrength());
            a.setDexterity(attr.getDexterity());
            a.setIntelligence(attr.getIntelligence());
            a.setHealth(attr.getHealth());
            a.setMaxBaseHealth(attr.getHealth());
            a.setMaxHealth(attr.getHealth());
            Logger.log("Setting player attributes to: " + a);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isScripted() {
        return scripted;
    }

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    public void setMovementAttributes(FrameBuffer buffer) {
    }

    public abstract void resetControls();

    public void startShaking(int intensity, int duration) {
        shaker.startShaking(intensity, duration);
    }

    /**
     * The outdoor area is clamped to 1200 to 37090 on both x and z. Within the 200-unit band near
     * each edge (below 1400 or above 35090), climbDown can move the player down a slope. The z
     * check always tries it; the x check only tries it if z did not already slope. For example, x
     * = 1100 is clamped to 1200 and counts as adjusted. Returns false in dungeons.
     */
    protected boolean limitToBorders(AbstractLocation location, SimpleVector curPos, long time) {
        if (dungeonMode) return false;

        boolean adjusted = false;
        boolean slope = false;

        if (curPos.z < 1400f) {
            if (curPos.z < 1200f) {
                curPos.z = 1200f;
                adjusted = true;
            }

            slope = climbDown(location, curPos, time);
        }
        else {
            if (curPos.z > 35090f) {
                if (curPos.z > 37090f) {
                    curPos.z = 37090f;
                    adjusted = true;
                }

                slope = climbDown(location, curPos, time);
            }
        }

        if (curPos.x < 1400f) {
            if (curPos.x < 1200f) {
                curPos.x = 1200f;
                adjusted = true;
            }

            if (!slope) {
                slope = climbDown(location, curPos, time);
            }
        }
        else {
            if (curPos.x > 35090f) {
                if (curPos.x > 37090f) {
                    curPos.x = 37090f;
                    adjusted = true;
                }

                if (!slope) {
                    slope = climbDown(location, curPos, time);
                }
            }
        }

        return adjusted | slope;
    }

    /**
     * Affects only ranged weapons: running gives 200, a collision gives 100, otherwise 400;
     * running wins when both apply.
     */
    protected void setMovementTimeout(boolean run, boolean collision) {
        if (weapon == null || weapon.isMeleeWeapon()) {
            return;
        }

        weapon.setTimeout(run ? (long) (400 * 0.5) : collision ? (long) (400 * 0.25) : 400);
    }

    /**
     * Sideways speed is capped at three quarters of base; DOWN is set to half of base even if
     * speed was lower. For example, base 4 gives at most 3 sideways and exactly 2 for DOWN; other
     * directions keep speed.
     */
    protected float adjustSpeed(float speed, float baseSpeed, Direction direction) {
        if (direction == Direction.RIGHT || direction == Direction.LEFT) {
            float newSpeed = baseSpeed * 0.75f;
            if (newSpeed < speed) {
                speed = newSpeed;
            }
        } else if (direction == Direction.DOWN) {
            speed = baseSpeed * 0.5f;
        }
        return speed;
    }

    /**
     * Set collision detection for occluders to a new value
     */
    protected void setCollisionMode(FastList<ViewObject> occluders, boolean on) {
        if (occluders == null) {
            return;
        }

        for (int i = 0, max = occluders.size(); i < max; i++) {
            occluders.get(i).setVisibility(on);
        }
    }

    /**
     * Measures the angle between the terrain normal at x,z and (0,-1,0). Above 0.85 it tries a
     * move of 17 times angle times time along positive y, which is downward in jPCT's y-down
     * space. For example, angle 1.0 and time 2 give 34 units. The position is offset by
     * ellipsoid.y for the ellipsoid collision test and shifted back afterwards, so only the
     * collision-corrected move remains.
     */
    private boolean climbDown(AbstractLocation location, SimpleVector curPos, long time) {
        tmp.set(location.getMapProvider().getNormal(curPos.x, curPos.z));
        tmp2.set(0, -1, 0);
        float angle = Math.abs(tmp2.calcAngleFast(tmp));
        if (angle > 0.85f) {
            float change = 17 * angle;
            tmp2.set(0f, change * time, 0f);
            curPos.y += ellipsoid.y;
            SimpleVector ret = location.getWorld().checkCollisionEllipsoid(curPos, tmp2, ellipsoid, 2);
            curPos.add(ret);
            curPos.y -= ellipsoid.y;
            Logger.log("Climbing down by " + ret);
            return true;
        }
        return false;
    }

    /**
     * Null items and items without attributes add nothing; what is added is the result of
     * cloneAttributes, not the item's own attribute object.
     */
    private void addModifier(Attributes atts, Item item) {
        if (item != null && item.getAttributes() != null) {
            ItemAttributes ia = item.getAttributes();
            atts.addPermanentModifier(ia.cloneAttributes());
        }
    }
}
