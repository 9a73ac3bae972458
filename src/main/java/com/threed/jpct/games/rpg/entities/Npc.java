package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.AbstractLocation;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.astar.AIGridPosition;
import com.threed.jpct.games.rpg.astar.AStar;
import com.threed.jpct.games.rpg.astar.GridPosition;
import com.threed.jpct.games.rpg.astar.MapMask;
import com.threed.jpct.games.rpg.astar.Walker;
import com.threed.jpct.games.rpg.astar.movement.MoveDecision;
import com.threed.jpct.games.rpg.astar.movement.MovementGraph;
import com.threed.jpct.games.rpg.astar.movement.MovementUtils;
import com.threed.jpct.games.rpg.astar.movement.Position;
import com.threed.jpct.games.rpg.astar.movement.ProximityDetector;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.character.DamageDealer;
import com.threed.jpct.games.rpg.config.Settings;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.BroadcastReceiver;
import com.threed.jpct.games.rpg.event.Broadcaster;
import com.threed.jpct.games.rpg.jpctx.XWorld;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.quests.QuestBroker;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.LanguageSupport;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.util.Ticker;
import com.threed.jpct.games.rpg.views.ViewObject;
import com.threed.jpct.games.rpg.views.transients.ParticleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Non player character
 */
public class Npc extends AnimatedEntity implements BroadcastReceiver, Persistable,
		Walker {

	protected boolean lastAttackFlag = false;

	protected SimpleVector tmp = new SimpleVector();

	protected SimpleVector tmp2 = new SimpleVector();

	protected SimpleVector tmp3 = new SimpleVector();

	private static final SimpleVector UP = new SimpleVector(0f, -1f, 0f);

	protected int colorIndex = -1;

	private SimpleVector initialPosition = null;

	private List<SimpleVector> globalTargets = null;

	//global targets that should be set as global targets after the currently 
	//active list of global targets has been finished.
	private List<SimpleVector> persistentTargets = null;

	private boolean hasTarget = false;

	private GridPosition targetGrid = new GridPosition();

	private List<GridPosition> path = new ArrayList<GridPosition>();

	private GridPosition tmpGrid = new GridPosition();

	private GridPosition tmpGrid2 = new GridPosition();

	private GridPosition tmpGrid3 = new GridPosition();

	private MovementGraph movementGraph = null;

	private String name;

	private ProximityDetector detector = new ProximityDetector();

	private float waitDistance = 250f;

	private float waitResolvedDistance = 350f;

	private float attackDistance = -1f;

	private float weaponRange = -1f;

	private String[] displayNames = new String[LanguageSupport.getLanguageCount()];

	private boolean waiting = false;

	private boolean fastMode = false;

	private boolean aggressive = false;

	private long rageCount = 0;

	//flag for longer rages
	private boolean megaRage = false;

	private int accurateHeightCounter = 0;

	private long moveTime = 0;

	private long lastAttackTargetSet = 0;

	private SimpleVector lastPos = new SimpleVector();

	private long waitMul = 1;

	private GridPosition[] gridStack = new GridPosition[2];

	private boolean forcedPause = false;

	private boolean indoorMode = false;

	private boolean talking = false;

	private GridPosition currentGrid = new GridPosition();

	private GridPosition nextGrid = new GridPosition();

	private Attributes attributes = new Attributes();

	private long rotTime = -1;

	private boolean corpseAdjusted = false;

	private int shopType = 0;

	private long attackDelay = 1200;

	private long lastAttack = 0;

	private boolean waitingToAttack = false;

	private boolean large = false;

	private boolean placed = false;

	private int experience = 0;

	private int hitCount = 0;

	private boolean hurry = false;

	private boolean recalc = false;

	private int colorType = 0;

	private long lastVisit = 0;

	private long lastDamage = 0;

	private boolean evil = false;

	private int checkInterval = 0;

	private float prospectiveIndex = 0.55f;

	private float voiceRate = 1f;

	//time left for taunting the player
	private long tauntTime = 0;

	private long lastTauntTime = 0;

	private float lastTauntDistance = 0;

	private int interation = 0;

	/**
	 * Constructs a new NPC.
	 * 
	 * @param name the identifier of this entity.
	 */
	public Npc(String name) {
		// Both grids start as fresh objects and are later overwritten with set(), so the blocker
		// lists that hold these instances see each update without being re-added.
		super(name);
		setPickable(true);
		setCollisionDistance(2000f);
		setMaxDistance(4500f);
		// The two-slot stack holds the last two distinct grids visited, so moveFreely can tell
		// when the Npc bounces between the same pair of cells.
		gridStack[0] = new GridPosition();
		gridStack[1] = new GridPosition();

	}

	@Override
	public void setPosition(SimpleVector pos) {
		// Only the first position ever set is kept as the home point; later moves leave it alone
		// until checkGlobalTarget or restore replaces it.
		if (initialPosition == null) {
			// A copy is stored because the caller's vector may keep changing after this call.
			initialPosition = new SimpleVector(pos);
		}
		super.setPosition(pos);
	}

	/**
	 * Returns the entity's initial position as it has been loaded from file.
	 */
	public SimpleVector getInitialPosition() {
		return initialPosition;
	}

	/**
	 * Processes a fast movement for this entity.
	 */
	public void processFastMode(AbstractLocation location, Player player, long time) {
		// Ticks are capped at 10 so one long frame can't jump the Npc or drain counters in a
		// single step.
		time = Math.min(10, time);

		float distance = player.getPosition().distance(getPosition());

		// Fast free movement runs only when no movement graph is set and the player is more than a
		// third of the max distance away, e.g. beyond 1500 for the default 4500. The debug flag
		// forces it regardless.
		if (distance > getMaxDistance() / 3f && movementGraph == null || Settings.DEBUG_MOVE_FAST) {
			moveFreelyFast(location, player, time);
		}
		checkRage(time);

		// In fast mode a decaying corpse is removed at once instead of counting down.
		if (rotTime > 0) {
			rotTime = 0;
			setActive(false);
			if (getView() != null) {
				getView().setVisibility(false);
			}
		}

	}

	/**
	 * Returns true, if the Npc is blocking this position.
	 */
	public boolean isBlocking(GridPosition pos) {
		// Both the occupied grid and the grid being entered count as blocked, so two Npcs never
		// claim the same next cell.
		return pos.equals(currentGrid) || pos.equals(nextGrid);
	}

	/**
	 * Adds the grid occupied by this entity to the grid blockers.
	 */
	public void addBlockers(List<GridPosition> blockers) {
		blockers.add(currentGrid);
		// An empty next grid means the Npc is standing still and has nothing more to claim.
		if (!nextGrid.isEmpty()) {
			blockers.add(nextGrid);
		}
	}

	/**
	 * Removes the grid occupied by this entity from the grid blockers.
	 */
	public void removeBlockers(List<GridPosition> blockers) {
		blockers.remove(currentGrid);
		if (!nextGrid.isEmpty()) {
			blockers.remove(nextGrid);
		}
	}

	/**
	 * Processes this Npc.
	 * 
	 */
	@Override
	public void process(AbstractLocation location, Player player, long time) {
		process(location, null, player, time);
	}

	/**
	 * Processes this npc.
	 * 
	 * @param window potential candidates for collision
	 */
	@Override
	public void process(AbstractLocation location, FastList<ViewObject> window,
			Player player, long time) {

		if (!indoorMode) {
			if (!isDead()) {

				// The tick is capped at 10 here as well, so every counter below moves by at most
				// 10 per call.
				time = Math.min(10, time);

				// The scan for nearby enemies runs only after 25 accumulated time units, not every
				// frame.
				checkInterval += time;
				// Only Human instances panic; a talking or hurrying Npc ignores nearby enemies.
				if (!isTalking() && !isHurry() && this instanceof Human
						&& checkInterval >= 25) {
					//check if some enemy is close
					checkInterval = 0;
					int size = window.size();
					for (int i = 0; i < size; i++) {
						Object entity = window.get(i).getCurrentEntity();
						if (entity != null && entity instanceof Npc && entity != this) {
							Npc enemy = ((Npc) entity);
							// Any aggressive Npc within 300 units triggers escape. The loop stops
							// at the first such Npc found.
							if (enemy.isAggressive() && getPosition().distance(enemy.getPosition()) < 300) {
								Logger.log("Npc is close to an enemy...panic mode!");
								// If not yet escaping, the escape is deferred to the movement step
								// below through hasToEscape. If already escaping, escape mode is
								// only refreshed.
								if (!isEscaping()) {
									//AAAARGH!!!
									hasToEscape = true;
									setPause(0);
								}
								else {
									setEscapeMode(true);
								}
								break;
							}
						}
					}
				}

				checkRage(time);

				int pause = getPause();

				// A pause that wasn't forced ends early once the player is within the wait
				// distance.
				if (pause != 0 && !forcedPause
						&& player.getPosition().distance(getPosition()) < getWaitDistance()) {
					//wakeup...player is close...
					pause = 0;
				}

				// Npcs on a movement graph pause for a random 300 to 600 when another moving Npc
				// is within 270 units. This also cancels any pending escape, so graph walkers
				// don't pile up.
				if (getMovementGraph() != null && pause == 0) {
					int size = window.size();
					for (int i = 0; i < size; i++) {
						Object entity = window.get(i).getCurrentEntity();
						if (entity != this && entity != null && entity instanceof Npc
								&& ((Npc) entity).isMoving()) {
							if (((Entity) entity).getPosition().distance(getPosition()) < 270) {
								Logger.log("Entity on movement path is close to some other...pausing...");
								pause = (int) (Math.random() * 300 + 300);
								setEscapeMode(false);
								hasToEscape = false;
							}
						}
					}
				}

				if (pause == 0) {

					if (hasToEscape) {
						if (getMovementGraph() == null) {
							if (!hasTarget) {
								Logger.log("Entity tries to escape freely!");
								MapMask mask = location.getMapMask();
								// Up to 20 random points within ±1000 on x and z are tried. If all
								// of them land on an obstacle, the escape is dropped.
								int counter = 0;
								boolean tryAgain = false;
								SimpleVector newpos = null;
								do {
									newpos = new SimpleVector(getPosition());
									newpos.x += 1000f - Randomizer.random() * 2000f;
									newpos.z += 1000f - Randomizer.random() * 2000f;
									GridPosition g = mask.getGrid(newpos.x, newpos.z);
									tryAgain = mask.isSomeObstacle(g.getX(), g.getZ());
									counter++;
								} while (tryAgain && counter < 20);

								if (!tryAgain) {
									setEscapeTarget(newpos);
									setPause(0);
								}
								else {
									setEscapeMode(false);
									Logger.log("Unable to escape, doing nothing!");
								}

							}
							else {
								setEscapeMode(true);
								Logger.log("Entity tries to escape on path!");
							}
						}
						else {
							Logger.log("Entity tries to escape on given path!");
							setEscapeMode(true);
						}
						hasToEscape = false;
					}

					// An empty grid means this Npc has not been placed on the mask yet, so its
					// current grid is derived from its position once.
					if (currentGrid.isEmpty()) {
						location.getMapMask().setToGrid(currentGrid, getPosition().x,
								getPosition().z);
						Logger.log("Setting initial grid for NPC " + getName() + " to "
								+ currentGrid);
					}

					// The movement graph is used only while no global targets are pending; global
					// targets always take the free movement path.
					if (movementGraph != null
							&& (globalTargets == null || globalTargets.size() <= 0)) {
						movePath(location, player, time);
					}
					else {
						moveFreely(location, player, time);
					}
					// Escape mode ends once the escape has run for the given 8000.
					if (isEscaped(8000L)) {
						setEscapeMode(false);
					}
				}
				else {
					// The pause counts down by the tick. Going below zero clears the forced flag,
					// so the next pause may be woken by the player again.
					int next = (int) (pause - time);
					if (next < 0) {
						forcedPause = false;
						next = 0;
					}

					setPause(next);
					setAnimation(2);

					// While paused, the height is eased toward the terrain until a step changes y
					// by less than 0.1. After that the Npc counts as placed and the check stops.
					if (!placed) {
						SimpleVector pos = getPosition();
						tmp.set(pos);

						if (getOffset() == 0) {
							followHeight(location, player, time, pos);
						}

						setPosition(pos);

						placed = Math.abs(pos.y - tmp.y) < 0.1f;
						if (!placed) {
							Logger.log("Adjusting height " + tmp.y + "->" + pos.y);
						}
					}

				}
			}
			else {
				// A corpse is tilted to the terrain slope only once. Slopes steeper than 1 radian
				// are tilted by half, and the sign flips when the facing is more than about 1.51
				// radians from the normal.
				if (!corpseAdjusted) {

					SimpleVector nor = location.getMapProvider().getNormal(
							getPosition().x, getPosition().z);
					float angle = nor.calcAngle(UP);
					if (Math.abs(angle) > 1f) {
						Logger.log("Angle is " + angle + "...adjusting to half of that!");
						angle = angle / 2f;
					}

					float dot = nor.calcAngle(getRotation().getZAxis());
					Logger.log("Corpse angle is " + angle + "/" + dot);
					getRotation().rotateAxis(getRotation().getXAxis(),
							angle * ((dot >= 1.51f) ? -1f : 1f));
					translate(0f, adapter.getOffset(), 0f);
					corpseAdjusted = true;
				}

				// While rotting, the corpse moves by one unit per time unit along y each tick.
				// When the counter reaches zero it is deactivated and hidden.
				if (rotTime > 0) {
					rotTime -= time;
					if (rotTime <= 0) {
						rotTime = 0;
						setActive(false);
						if (getView() != null) {
							getView().setVisibility(false);
						}
					}
					translate(0f, time, 0f);
				}

				setAnimation(6);
			}

		}

		super.process(location, player, time);
	}

	/**
	 * Returns true if the Npc is waiting.
	 */
	public boolean isWaiting() {
		return waiting;
	}

	/**
	 * Returns true if the Npc is heavily wounded.
	 */
	public boolean isSeverelyWounded() {
		// Severe means at or below 20 percent of max health, e.g. 20 of 100.
		return attributes.getHealth() <= 0.2f * attributes.getMaxHealth();
	}

	private void checkRage(long time) {
		// The rage count goes down by the tick. Mega rage ends on the tick it reaches zero or
		// below, not before.
		if (rageCount > 0 && (rageCount -= time) <= 0) {
			megaRage = false;
		}
	}

	private void movePath(AbstractLocation location, Player player, long time) {

		waiting = false;
		recalc = false;

		// The graph is asked to advance by speed times tick, so the distance covered scales with
		// frame time.
		float amount = getSpeed() * time * 1f;
		MoveDecision decision = movementGraph.move(amount, player, time, this,
				detector);
		// When the graph stops, a new path is created to the graph position nearest a random point
		// within ±1000. A rest of 300 to 700 follows only if no persistent patrol is set.
		if (decision == MoveDecision.STOPPED) {
			Position pos = movementGraph.getCurrentPosition();

			float newX = (Randomizer.getRealRandom() * 2000f - 1000f) + pos.x;
			float newZ = (Randomizer.getRealRandom() * 2000f - 1000f) + pos.z;

			Position random = movementGraph.getClosestPosition(newX, newZ);

			movementGraph.createPath(random);
			if (persistentTargets == null) {
				setPause((int) (Math.random() * (400) + 300));
				if (getPause() != 0) {
					setAnimation(2);
					waiting = true;
					Logger.log("Pausing for " + getPause() + " ticks!");
				}
			}
		}
		else if (decision == MoveDecision.MOVED) {
			Position pos = movementGraph.getCurrentPosition();
			// Only x and z come from the graph; y is left to followHeight so the Npc keeps to the
			// terrain.
			SimpleVector newpos = getPosition();
			newpos.x = pos.x;
			newpos.z = pos.z;

			setAnimation(3);

			if (getOffset() == 0) {
				followHeight(location, player, time, newpos);
			}

			setPosition(newpos);
			updateGrid(location.getMapMask(), newpos, null);
		}

		else if (decision == MoveDecision.WAITING) {
			setAnimation(2);
			waiting = true;
		}
	}

	private void moveFreelyFast(AbstractLocation location, Player player, long time) {

		MapMask mask = location.getMapMask();
		SimpleVector pos = getPosition();
		GridPosition g = mask.getGrid(pos.x, pos.z);
		tmpGrid3.set(g);

		// A pending recalculation from newly set global targets is applied before any target
		// check.
		recalc(location, mask);

		setRunning(false);
		waiting = false;
		// A new target is picked when there is none, when it has been reached or when the path is
		// used up. Reaching one first advances the global target list.
		if (targetGrid == null || !hasTarget || g.equals(targetGrid)
				|| path.size() == 0) {
			if (hasTarget) {
				checkGlobalTarget(pos, mask);
				clearTarget();
				setAnimation(2);
			}

			setNewTarget(location, g);
			moveTime = Ticker.getTime();

		}
		else {
			if (targetGrid != null && path.size() > 0) {
				GridPosition gg = mask.getGrid(pos.x, pos.z);
				GridPosition next = path.get(0);
				// The head of the path is dropped once the Npc stands in it, so path.get(0) is
				// always the next cell to enter.
				if (gg.equals(next)) {

					path.remove(0);
					if (path.size() > 0) {
						next = path.get(0);
					}
					else {
						next = null;
					}
				}

				if (next != null) {
					long delta = Ticker.getTime() - moveTime;
					// Fast mode jumps a whole cell at a time, at most one cell every 300 time
					// units, and snaps y to the terrain height.
					if (delta > 300) {

						next.convertTo3D(tmp, location.getMapProvider());

						pos.x = tmp.x;
						pos.z = tmp.z;
						pos.y = location.getMapProvider().getHeight(pos.x, pos.z);

						moveTime = Ticker.getTime();
						updateGrid(mask, pos, next);
					}
				}
				else {
					updateGrid(mask, pos, null);
					checkGlobalTarget(pos, mask);
					clearTarget();
					setAnimation(2);
				}
			}
		}

		setPosition(pos);
	}

	/**
	 * A global target counts as reached only when the grid cells match, not the exact coordinates.
	 */
	private void checkGlobalTarget(SimpleVector pos, MapMask mask) {
		if (globalTargets != null && globalTargets.size() != 0) {
			GridPosition current = mask.getGrid(pos.x, pos.z);

			int cX = current.getX();
			int cZ = current.getZ();

			SimpleVector curVec = globalTargets.get(0);
			GridPosition target = mask.getGrid(curVec.x, curVec.z);

			int tX = target.getX();
			int tZ = target.getZ();

			if (cX == tX && cZ == tZ) {
				globalTargets.remove(0);
				// After the last global target, it becomes the new home position unless the Npc is
				// escaping without hurry. In that case home stays where it was.
				if (globalTargets.size() == 0) {
					if (isEscaping() && !hurry) {
						Logger.log("Global target " + curVec + " reached (" + cX + "/"
								+ cZ + ")");
					}
					else {
						Logger.log("Global target " + curVec + " reached (" + cX + "/"
								+ cZ + "), setting it as new initial position!");
						hurry = false;
						initialPosition.set(curVec);
					}
					globalTargets = null;
					setFastMode(false);
					setEscapeMode(false);
				}
			}
		}
		else {
			//no more currently active global targets, but we got some persistent ones?
			if (persistentTargets != null) {
				// An exhausted route with persistent targets restarts from a copy, so removals
				// never touch the persistent list.
				Logger.log("Restarting global targets path!");
				//aww...endless fun!
				setGlobalTargets(new ArrayList<SimpleVector>(persistentTargets));
			}
		}
	}

	/**
	 * Heals this Npc the higher the longer it didn't get hurt.
	 */
	public void heal() {
		// Healing applies only to an aggressive, wounded Npc that has been hit at least once since
		// it was last fully healed.
		if (lastDamage != 0 && isAggressive() && attributes.isWounded()) {
			long ttime = Ticker.getTime();
			long delta = ttime - lastDamage;
			// No healing happens in the first 20000 after a hit. After that, one point is healed
			// per 5000 elapsed, e.g. 30000 gives 6. The clock then restarts from now.
			if (delta >= 20000) {
				long heal = delta / 5000;
				if (heal > 0) {
					attributes.heal((int) heal);
					Logger.log("NPC healed for " + heal + " hitpoints!");
					lastDamage = ttime;
					// Once fully healed, lastDamage returns to 0, which turns healing off until
					// the next hit.
					if (!attributes.isWounded()) {
						lastDamage = 0;
					}
				}
			}
		}
	}

	/**
	 * Receives broadcast events from the broadcaster, i.e. hits by arrows or by
	 * weapon swings. Hits on attached child entities are redirected to this Npc.
	 * 
	 * @param event the event to broadcast.
	 */
	@Override
	public void process(BroadcastEvent event, Player player) {
		// Invisible Npcs ignore hits altogether.
		if (!isVisible()) {
			return;
		}

		boolean weapon = event.getType() == BroadcastEvent.HIT_BY_WEAPON;
		if (event.getType() == BroadcastEvent.HIT_BY_ARROW || weapon) {
			// Ok...we'll check this one...
			ViewObject v = getView();
			if (v != null) {
				// A hit counts if this Npc's view was the last collision target or the named
				// target. A hit on any attached child, such as a carried weapon, also counts for
				// the Npc.
				boolean cols = v.wasTargetOfLastCollision() || event.getTarget() == this;
				if (!cols && getChildEntities() != null) {
					List<AttachableEntity> childs = getChildEntities();
					int size = childs.size();
					for (int i = 0; i < size; i++) {
						Entity child = childs.get(i);
						ViewObject cv = child.getView();
						if (cv != null
								&& (cv.wasTargetOfLastCollision() || event.getTarget() == child)) {
							cols = true;
							Logger.log("NPC's weapon has been hit -> redirecting hit to NPC!");
							break;
						}
					}
				}
				if (cols) {
					int dmg = DamageDealer.npcHit(player, this, event.getEntity());
					// Only positive damage leads to bleeding, death or hit reactions.
					if (dmg > 0) {
						damageNpc(event, weapon, player, dmg);
					}
				}
			}
		}
	}

	/**
	 * Damages this Npc for the given amount. It will also trigger a death
	 * sequence if the Npc's health falls to 0.
	 */
	public void damageNpc(BroadcastEvent event, boolean weapon, Player player,
			int dmg) {
		// A weapon hit bleeds at this Npc; an arrow hit bleeds at the arrow entity's position.
		bleed(this, weapon ? this : event.getEntity(), dmg);
		if (getAttributes().isDead()) {
			// The dying check stops a second killing hit from granting experience again.
			if (!adapter.isDying()) {
				die();

				float factor = 0f;
				// Quick kills earn bonus experience: at most 3 earlier hits adds 20 percent, 4 to
				// 5 hits add 10 percent, more add nothing. For example, 100 base with 2 hits gives
				// 120.
				if (hitCount <= 3) {
					factor = 20f;
				}
				else if (hitCount <= 5) {
					factor = 10f;
				}

				player.getAttributes().addExperience(
						getExperience()
								+ (int) (((float) getExperience() * factor) / 100f));
				DamageDealer.initiateDeathSequence(this);
				Logger.log(getName() + " has died!");
			}
			else {
				Logger.log(getName() + " is already dead!", 1);
			}

		}
		else {
			// A hit that doesn't kill restarts the heal timer, counts toward the kill bonus and
			// sets mega rage for 400.
			lastDamage = Ticker.getTime();
			hitCount++;
			setAnimation(5);
			setRageCount(400);
			setMegaRage(true);
			DamageDealer.initiateHitSequence(this);
			Logger.log(getName() + " has been hit!");
		}
	}

	protected void die() {
		setAggressive(false);
		setRunning(false);
		setAnimation(6);
		setRageCount(0);
		setMegaRage(false);

		// A corpse stops colliding but stays pickable, so its items can still be taken.
		setOneWay(true);
		setCollider(false);
		//still pickable!
		setPickable(true);

		QuestBroker.processDeath(this);
	}

	/**
	 * Creates the blood effect when this Npc is hit.
	 */
	protected void bleed(Entity player, Entity target, int dmg) {
		ViewObject v = target.getView();
		if (v != null) {
			XWorld world = v.getWorld();
			if (world != null) {

				ParticleManager mgr = world.getParticleManager();
				SimpleVector pos = target.getPosition();

				tmp2 = target.getRotation().getZAxis(tmp2);

				tmp3.set(pos);

				// When the bleeder is the target itself, blood starts 50 to 100 higher up, with
				// ±10 jitter, and is pushed 25 along the facing. Otherwise the push is only 7.
				if (target == player) {

					tmp3.y -= (50f + Randomizer.random() * 50f);
					tmp3.x += Randomizer.randomInt(-10, 10);
					tmp3.z += Randomizer.randomInt(-10, 10);

					tmp2.scalarMul(25f);
				}
				else {
					tmp2.scalarMul(7f);
				}

				tmp3.add(tmp2);

				// The particle velocity points back against the offset at a quarter of its length.
				tmp2.scalarMul(-0.25f);

				int dens = 10;
				// Negative damage gives a random density of 4 to 6. Otherwise density is damage
				// over max health times 15, capped at 10, e.g. 20 of 100 gives 3.
				if (dmg < 0) {
					dens = Randomizer.randomInt(4, 6);
				}
				else {
					dens = (int) (((float) dmg / (float) getAttributes().getMaxHealth()) * 15f);
					dens = Math.min(10, dens);
				}

				mgr.addParticle(tmp3, tmp2, player.getPosition().y + 2000f,
						Randomizer.randomInt(12, 22), false, 10, 1, null, dens, "blood");

			}
		}
	}
	
	@Override
	public void setPause(int pause) {
		// Any non-positive pause also clears the forced flag, so only positive pauses can stay
		// forced.
		if (pause <= 0) {
			forcedPause = false;
		}
		super.setPause(pause);
	}

	private void moveFreely(AbstractLocation location, Player player, long time) {

		MapMask mask = location.getMapMask();

		SimpleVector pos = getPosition();
		GridPosition g = mask.getGrid(pos.x, pos.z);
		// tmpGrid3 keeps the starting grid for this step. Routing and the doorway checks below
		// rely on it, not on the grid after the move.
		tmpGrid3.set(g);

		recalc(location, mask);

		waiting = false;

		MoveDecision detect = detector.isClose(player, this, time);
		if (detect == MoveDecision.WAITING) {
			waiting = true;
			setAnimation(2);
		}
		else {
			// While the adapter blocks movement, such as during a hit reaction, the Npc stays put.
			// Being hit still flags the player as targeted and threatened.
			if (!adapter.canMove()) {
				if (adapter.isHit()) {
					player.setTarget(true);
					player.setThreatened(true);
				}
				return;
			}

			setRunning(false);

			boolean attack = false;
			if (detect == MoveDecision.ATTACKING) {
				attack = true;
				updateGrid(mask, pos, null);
				float playerDist = player.getPosition().distance(pos);
				float wr = getWeaponRangeAdjusted();

				boolean strike = playerDist <= wr;

				// Out of reach, the player's last move is extrapolated by prospective index over
				// 0.55 times 6, which is a factor of 6 at the default 0.55. A strike is made if
				// that predicted spot is in range.
				if (!strike) {
					tmp.set(player.getPosition());
					tmp2.set(player.getLastMove());
					tmp2.scalarMul((getProspectiveIndex() / 0.55f) * 6f);
					tmp.add(tmp2);
					if (tmp.distance(pos) <= wr) {
						strike = true;
					}

					if (strike) {
						Logger.log("Striking prospectively!");
					}
				}

				if (strike) {
					if (tauntTime > 0) {
						Logger.log("Taunt interrupted for movement!");
					}
					tauntTime = 0;

					if (!isAttacking()) {
						waitingToAttack = true;
					}

					if (waitingToAttack) {
						// Each strike waits a random delay between half and all of attackDelay
						// since the last one, e.g. 600 to 1200 for the default 1200.
						if (Ticker.hasPassed(lastAttack, attackDelay
								- Randomizer.randomInt(0, (int) (attackDelay / 2f)))) {
							waitingToAttack = false;
						}
					}

					waitMul = 1;
					clearTarget();
					setAnimation(4, waitingToAttack);
					player.setThreatened(true);
					setRageCount(400);
					setMegaRage(true);
					player.setNearEnemies(true);

					if (!waitingToAttack) {
						lastAttack = Ticker.getTime();
					}
					return;
				}
				else {
					// Taunting happens only against a melee or unarmed player, at 1.5 to 4 times
					// weapon range, in mega rage and with no taunt already running.
					if ((player.getCurrentWeapon() == null
							|| player.getCurrentWeapon().isMeleeWeapon())
							&& tauntTime <= 0 && playerDist > wr * 1.5f
							&& playerDist < wr * 4f && isMegaRage()) {
						// The per-time-unit chance is 0.05 when severely wounded, otherwise 0.01,
						// and divided by 1.5 within twice weapon range. At least 5000 must pass
						// between taunts, and the player must be roughly facing this Npc.
						float t = 0.05f;
						if (!isSeverelyWounded()) {
							t = 0.01f;
						}
						if (playerDist < wr * 2f) {
							t /= 1.5f;
						}
						//are we going to taunt the player?
						if (Math.random() < t * time && Ticker.hasPassed(lastTauntTime, 5000)
								&& getAngleToPlayer(player) < 0.4f) {
							tauntTime = Randomizer.randomInt(100, 400);
							Logger.log("Taunting player for " + tauntTime + " ticks!");
							lastTauntDistance = playerDist;
							lastTauntTime = Ticker.getTime();
						}
					}
					// A taunt continues only while the player stays within 200 of where it began
					// and keeps facing the Npc with a melee or no weapon.
					if (tauntTime > 0
							&& lastTauntDistance + 200f > playerDist
							&& getAngleToPlayer(player) < 0.4f
							&& (player.getCurrentWeapon() == null || player.getCurrentWeapon().isMeleeWeapon())) {
						//keep taunting
						tauntTime -= time;
						setAnimation(4, true);
						player.setThreatened(true);
						player.setNearEnemies(true);
						setRageCount(400);
						setMegaRage(true);
						attack = true;
					}
					else {
						if (tauntTime > 0) {
							Logger.log("Taunt interrupted for attack!");
						}
						tauntTime = 0;
						long wtime = Ticker.getTime() - lastAttackTargetSet;
						boolean seed = false;
						// The two-grid stack is updated only when the grid changes. Returning to
						// the grid before last marks a routing loop.
						if (!g.equals(gridStack[0])) {

							if (g.equals(gridStack[1])) {
								Logger.log("Routing loop detected!");
								seed = true;
							}

							gridStack[1].set(gridStack[0]);
							gridStack[0].set(g);
						}

						boolean added = waitMul > 1;
						if (waitMul == 1) {
							// If less than 103 units were covered in 950 or more since the last
							// retarget, or a loop was seen, retargeting is slowed. The factor is
							// path length over 10, rounded and clamped to 2..5, e.g. 34 cells
							// gives 3.
							if (wtime >= 950 && pos.distance(lastPos) < 103f || seed) {

								waitMul = Math.max(2, Math.min((int) (path.size() / 10f + 0.5f), 5));
								Logger.log("Increasing wait time due to routing problems: "
										+ waitMul);
							}
						}

						// Retargeting happens every waitMul times 950, or at once when there is no
						// target. A raised factor also jitters the goal cell by up to ±8 cells.
						if (wtime >= waitMul * 950 || !hasTarget) {

							waitMul = 1;

							// The goal is the point on the line from the player to this Npc,
							// weapon range minus 70 away from the player, so the Npc stops just
							// inside striking distance.
							tmp.set(pos);
							tmp.sub(player.getPosition());
							tmp = tmp.normalize(tmp);
							tmp.scalarMul(getWeaponRange() - 70f);
							tmp.add(player.getPosition());

							tmpGrid3.set(g);
							GridPosition target = mask.getGrid(tmp.x, tmp.z);

							int ttx = target.getX();
							int ttz = target.getZ();
							if (added) {
								ttx += (int) (Randomizer.random() * 16f + -8f);
								ttz += (int) (Randomizer.random() * 16f + -8f);
								Logger.log("Adding random seed to target!");
							}

							// A blocked goal is moved to the first free neighbour in this order:
							// +x, -x, +z, then -z.
							if (mask.isSomeObstacle(ttx, ttz)) {
								if (mask.isSomeObstacle(ttx + 1, ttz)) {
									if (mask.isSomeObstacle(ttx - 1, ttz)) {
										if (mask.isSomeObstacle(ttx, ttz + 1)) {
											ttz = ttz - 1;
											if (mask.isSomeObstacle(ttx, ttz)) {
												attack = false;
												Logger.log("No target within range of player is reachable!?");
											}
										}
										else {
											ttz = ttz + 1;
										}
									}
									else {
										ttx = ttx - 1;
									}
								}
								else {
									ttx = ttx + 1;
								}
								target.set(ttx, ttz);
							}

							// This Npc's own grids are taken off the blocker list before routing,
							// so its own cells don't block its path.
							mask.removeDynamicBlockers(this);

							clearTarget();
							boolean ok = setNewTarget(location, tmpGrid3, target);
							lastAttackTargetSet = Ticker.getTime();
							lastPos.set(pos);
							// When no route is found, the Npc waits a short random 40 to 100
							// before trying again.
							if (!ok) {
								waiting = true;
								setAnimation(2);
								setPause((int) (Math.random() * 60 + 40));
							}
						}
					}

					setRunning(true);
					player.setTarget(true);
					player.setThreatened(isAttacking() || isMoving());
				}
			}

			g = mask.getGrid(pos.x, pos.z);

			// A started attack animation is allowed to finish before any movement resumes, unless
			// a taunt is running.
			if (attackNotFinished() && tauntTime <= 0) {
				Logger.log("Waiting for attack to complete...mostly...");
				waitMul = 1;
				clearTarget();
				setAnimation(4, false);
				player.setNearEnemies(true);
				player.setTarget(true);
				player.setThreatened(true);
				waitingToAttack = false;
				return;
			}
			else {
				if (targetGrid == null || !hasTarget || g.equals(targetGrid)
						|| path.size() == 0) {
					if (attack) {
						// Reaching the attack goal sets waitMul to 0, so the next retarget check
						// passes at once.
						if (g.equals(targetGrid)) {
							waitMul = 0;
						}
					}
					else {
						if (hasTarget) {
							checkGlobalTarget(pos, mask);
							clearTarget();
							if (persistentTargets == null) {
								setAnimation(2);
								// A hurrying Npc moves on to the next waypoint without resting;
								// otherwise it rests 100 to 300.
								if (hurry) {
									setPause(0);
									Logger.log("Waypoint reached!");
								}
								else {
									setPause((int) (Math.random() * 200 + 100));
									Logger.log("Pausing(1) for " + getPause() + " ticks!");
								}
							}
						}

						mask.removeDynamicBlockers(this);
						setNewTarget(location, g);
					}
				}
				else {
					if (targetGrid != null && path.size() > 0 && tauntTime <= 0) {
						GridPosition gg = mask.getGrid(pos.x, pos.z);
						GridPosition next = path.get(0);
						if (gg.equals(next)) {

							path.remove(0);
							if (path.size() > 0) {
								next = path.get(0);
							}
							else {
								next = null;
							}
						}

						// A cell held by another entity ends the current path with a forced pause
						// of 20 to 60. The player coming close can't wake that pause.
						if (mask.isDynamicObstacle(next, currentGrid, nextGrid)) {
							Logger.log("Target blocked by other entity!");
							forcedPause = true;
							next = null;
						}

						if (next != null) {
							// The step direction is taken from grid centre to grid centre, not
							// from the exact position, so the Npc keeps to the cell path.
							gg.convertTo3D(tmp, location.getMapProvider());

							float oldX = tmp.x;
							float oldZ = tmp.z;

							next.convertTo3D(tmp, location.getMapProvider());

							tmp2.y = 0;
							tmp2.x = tmp.x - oldX;
							tmp2.z = tmp.z - oldZ;

							tmp2 = tmp2.normalize(tmp2);

							MovementUtils.interpolateRotation(this, tmp2, time);

							tmp2.scalarMul(getSpeed() * time);

							tmp.set(pos);
							pos.x += tmp2.x;
							pos.z += tmp2.z;

							followHeight(location, player, time, pos);

							// Before moving, one cell is probed ahead at an angle of PI over the
							// chosen divisor. Doorways use a narrow probe. Large Npcs alternate,
							// every other tick, to a wide 30-unit probe. If the probe hits a
							// static obstacle, the step is bent away while keeping its length.
							if (location.hasSharpEdges()) {
								//fast check
								float angle = 30f;
								int index = 0;
								float adjust = 1.5f;
								float dist = 15f;

								if (mask.isDoorwayLike(tmpGrid3.getX(), tmpGrid3.getZ())) {
									angle = 3f;
									adjust = 1.5f;
									dist = 15f;
									index = 1;
								}
								else if (isLarge() && (interation++ & 1) == 0) {
									angle = 1.5f;
									dist = 30f;
									adjust = 0.75f;
									index = 2;
								}
								else {
									dist = 30f;
									adjust = 1.5f;
									angle = 3f;
								}

								SimpleVector vec = getRotation().getZAxis(tmp3);
								vec.normalize(vec);
								vec.rotateY((float) Math.PI / angle);
								vec.scalarMul(dist);

								GridPosition g2 = mask.getGrid(pos.x + vec.x, pos.z + vec.z);
								if (needsCorrection(mask, g2)) {
									Logger.log("Pushing " + getViewName()
											+ " out of wall collision...(" + index + ")");
									vec.scalarMul(1f / (time * 4f));
									vec.rotateY(-(float) Math.PI / adjust);
									pos.set(tmp);
									float old = tmp2.length();
									tmp2.add(vec);
									tmp2.normalize(tmp2);
									tmp2.scalarMul(old);
									pos.x += tmp2.x;
									pos.z += tmp2.z;
								}
								else {
									vec.rotateY(-(float) Math.PI / adjust);
									g2 = mask.getGrid(pos.x + vec.x, pos.z + vec.z);
									if (needsCorrection(mask, g2)) {
										Logger.log("Pushing " + getViewName()
												+ " out of wall collision...(" + index + ")");
										vec.scalarMul(1f / (time * 4f));
										vec.rotateY((float) Math.PI / adjust);
										pos.set(tmp);
										float old = tmp2.length();
										tmp2.add(vec);
										tmp2.normalize(tmp2);
										tmp2.scalarMul(old);
										pos.x += tmp2.x;
										pos.z += tmp2.z;
									}
								}
							}

							// A step that produced no movement rests for 50 so it isn't retried
							// every frame.
							if (tmp.x == pos.x && tmp.z == pos.z) {
								setAnimation(2);
								setPause(50);
							}
							else {
								setAnimation(3);
							}

							updateGrid(mask, pos, next);

							// Outside doorways, a step that ends in a static obstacle is reverted
							// and ends the path.
							if (location.hasSharpEdges()) {
								if (!mask.isDoorwayLike(tmpGrid3.getX(), tmpGrid3.getZ())
										&& mask.isStaticObstacle(currentGrid.getX(),
												currentGrid.getZ())) {
									pos.set(tmp);
									Logger.log("Moving into static obstacle!");
									next = null;
								}
							}

						}

						if (next == null) {
							updateGrid(mask, pos, null);
							checkGlobalTarget(pos, mask);
							clearTarget();
							setAnimation(2);
							if (!forcedPause) {
								setPause((int) (Math.random() * 200 + 50));
							}
							else {
								setPause((int) (Math.random() * 40 + 20));
							}
							Logger.log("Pausing(2) for " + getPause() + " ticks!");
						}
					}
				}
			}
		}

		setPosition(pos);
	}

	private float getAngleToPlayer(Player player) {
		// The angle is measured between the player's facing and this Npc's reversed facing, so 0
		// means the two face each other.
		tmp = player.getRotation().getZAxis(tmp);
		tmp2 = getRotation().getZAxis(tmp2);
		tmp2.scalarMul(-1f);
		return tmp.calcAngleFast(tmp2);
	}

	private void recalc(AbstractLocation location, MapMask mask) {
		// Recalculation routes from tmpGrid3 to the first global target. It assumes that list is
		// non-empty when the flag is set.
		if (recalc) {
			Logger.log("Recalculating way to target for " + name + "("
					+ globalTargets.size() + ")!");
			mask.removeDynamicBlockers(this);
			clearTarget();
			setNewTarget(location, tmpGrid3, mask.getGrid(globalTargets.get(0).x,
					globalTargets.get(0).z));
			recalc = false;
		}
	}

	private void followHeight(AbstractLocation location, Player player, long time,
			SimpleVector pos) {

		float dist = getDistance(player.getPosition());
		float height = -1;
		boolean incremental = false;

		// Precise terrain height is used for the 30 time units after a big jump. Outside that
		// window a cheaper height is used, and a gap over 15 switches back to precise height.
		if (dist < 0 || accurateHeightCounter > 0) {
			height = location.getMapProvider().getRealHeight(pos.x, pos.z);
			if (accurateHeightCounter > 0) {
				accurateHeightCounter -= time;
				if (accurateHeightCounter < 0) {
					accurateHeightCounter = 0;
				}
			}
		}
		else {
			incremental = true;
			height = location.getMapProvider().getHeight(pos.x, pos.z);
			if (Math.abs(height - pos.y) > 15) {
				height = location.getMapProvider().getRealHeight(pos.x, pos.z);
				accurateHeightCounter = 30;
				incremental = false;
			}
		}

		// Small gaps blend a third of the way toward the terrain, (h + 2y) / 3. Precise heights
		// blend halfway, (h + y) / 2.
		if (incremental) {
			pos.y = (height + pos.y * 2f) / 3f;
		}
		else {
			pos.y = (height + pos.y) / 2f;
		}
	}

	private boolean needsCorrection(MapMask mask, GridPosition next) {
		return mask.isStaticObstacle(next.getX(), next.getZ());
	}

	private void updateGrid(MapMask mask, SimpleVector pos, GridPosition next) {
		mask.setToGrid(currentGrid, pos.x, pos.z);
		if (next != null) {
			nextGrid.set(next);
		}
		else {
			nextGrid.clear();
		}

	}

	private boolean setNewTarget(AbstractLocation location, GridPosition g) {
		return setNewTarget(location, g, null);
	}
	
	/**
	 * When no target is given, home-area wandering picks a random point within range of the
	 * initial position. Otherwise the first global target is used.
	 */
	private boolean setNewTarget(AbstractLocation location, GridPosition g, GridPosition target) {

		MapMask mask = location.getMapMask();
		AStar aStar = location.getAStar();

		float dist = getRange();
		tmpGrid.set(g.getX(), g.getZ());

		GridPosition tab;

		boolean hasGlobalTargets = globalTargets != null && globalTargets.size() > 0;

		if (target == null) {
			if (!hasGlobalTargets) {
				boolean found = false;
				int count = 0;
				do {
					float x = initialPosition.x - ((Randomizer.getRealRandom() - 0.5f) * dist);
					float z = initialPosition.z - ((Randomizer.getRealRandom() - 0.5f) * dist);

					if (mask.isWithinLimits(x, z)) {
						GridPosition candidate = mask.getGrid(x, z);
						// grids next to the current one are skipped
						if (Math.abs(candidate.getX() - tmpGrid.getX()) > 1
								|| Math.abs(candidate.getZ() - tmpGrid.getZ()) > 1) {
							found = !mask.isStaticObstacle(candidate.getX(), candidate.getZ());
							g = candidate;
						}
					}

					count++;
				} while (!found && count < 10);

				if (count >= 10) {
					Logger.log("No target found within 10 iterations...aborting search!");
				}
			}
			else {
				float eps = 0;

				do {
					SimpleVector vec = globalTargets.get(0);

					if (eps != 0) {
						// A blocked global target is moved by a step growing by 10 on x and z in
						// place, so the stored target itself is changed.
						vec.x += eps;
						vec.z += eps;
						if (eps > 500) {
							Logger.log("Unable to set unblocked target grid!", 1);
							break;
						}
						else {
							Logger.log("Target grid blocked...adjusting by " + eps
									+ " units!");
						}
					}

					g = mask.getGrid(vec.x, vec.z);

					eps += 10;

				} while (mask.isSomeObstacle(g.getX(), g.getZ()));

			}
			tab = g;
		}
		else {
			tab = target;
		}

		int gx = tab.getX();
		int gz = tab.getZ();

		tmpGrid2.set(gx, gz);

		targetGrid.set(gx, gz);
		path.clear();

		aStar.clear();

		AIGridPosition node = aStar.getPathToTarget(this, tmpGrid, tmpGrid2);
		if (node != null) {

			// An incomplete search is accepted only if its end lies within range of the Npc.
			// Otherwise the target is kept and false is returned, which makes the caller pause.
			if (!hasGlobalTargets && !node.isFinalTarget()) {
				tmp3 = node.convertTo3D(tmp3, location.getMapProvider());
				float idx = -getPosition().x + tmp3.x;
				float idz = -getPosition().z + tmp3.z;

				if ((float) Math.sqrt((idx * idx + idz * idz)) > getRange()) {
					path.clear();
					hasTarget = true;
					Logger.log("Max iterations used and resulting target is out of range...pausing!");
					return false;
				}
			}

			aStar.getPath(node, path);
		}
		else {
			path.clear();
			hasTarget = false;
		}

		if (path.size() > 0) {
			hasTarget = true;

			// The target grid is reset to the last path cell, because the search may end short of
			// the requested cell.
			GridPosition pv = path.get(path.size() - 1);
			targetGrid.set(pv.getX(), pv.getZ());
			return true;
		}
		else {
			Logger.log(getName()
					+ ": Unable to reach target or path to target is blocked...pausing!");
			return false;
		}
	}

	/**
	 * Returns true if this NPC has a target.
	 */
	public boolean hasTarget() {
		return hasTarget;
	}

	/**
	 * Clears the current target.
	 */
	public void clearTarget() {
		hasTarget = false;
	}

	/**
	 * Sets the movement graph for this NPC.
	 */
	public void setMovementGraph(MovementGraph graph) {
		movementGraph = graph;
	}

	public long getLastVisit() {
		return lastVisit;
	}

	public void setLastVisit(long lastVisit) {
		this.lastVisit = lastVisit;
	}

	/**
	 * Returns the movement graph for this NPC or null.
	 */
	public MovementGraph getMovementGraph() {
		return movementGraph;
	}

	/**
	 * Registers the broadcaster.
	 */
	public void register(String name) {
		this.name = name;
		// Only arrow and weapon hits are routed to this Npc.
		Broadcaster.addReceiver(Npc.this, BroadcastEvent.HIT_BY_ARROW,
				BroadcastEvent.HIT_BY_WEAPON);
	}

	/**
	 * Unregisters this NPC as a broadcast receiver.
	 */
	public void unregister() {
		Broadcaster.removeReceiver(this);
	}

	/**
	 * Sets the localized names of this NPC.
	 */
	public void setDisplayNames(String[] names) {
		// The array is copied, so later changes to the caller's array don't affect the names.
		String[] cone = new String[names.length];
		System.arraycopy(names, 0, cone, 0, names.length);
		displayNames = cone;
	}

	/**
	 * Returns the localized names of this NPC.
	 */
	public String[] getDisplayNames() {
		return displayNames;
	}

	/**
	 * Returns the name of this Npc (identifier).
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the displayable name of this Npc.
	 */
	public String getDisplayName() {
		String name = this.name;
		// A missing name for the current language falls back to the identifier.
		return displayNames[Settings.language] != null ? displayNames[Settings.language]
				: name;
	}

	/**
	 * Sets whether this entity should be processed fast or not.
	 */
	public void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
	}

	/**
	 * Returns true, if this entity is in fast mode.
	 */
	public boolean isFastMode() {
		return fastMode;
	}

	/**
	 * Sets the global targets for this Npc.
	 */
	public void setGlobalTargets(List<SimpleVector> targets) {
		// The list instance is reused if it exists. Setting targets always marks the route for
		// recalculation on the next movement step.
		if (globalTargets == null) {
			globalTargets = new ArrayList<SimpleVector>(targets.size());
		}
		else {
			globalTargets.clear();
		}
		recalc = true;
		globalTargets.addAll(targets);
	}

	/**
	 * Adds one global target for this Npc.
	 */
	public void addGlobalTarget(SimpleVector target) {
		if (globalTargets == null) {
			globalTargets = new ArrayList<SimpleVector>(4);
		}
		recalc = true;
		globalTargets.add(target);
	}

	/**
	 * Returns the global targets of this Npc.
	 */
	public List<SimpleVector> getGlobalTargets() {
		return globalTargets;
	}

	/**
	 * Sets the distance, when an NPC stops waiting if a player comes close.
	 */
	public void setWaitResolvedDistance(float waitResolvedDistance) {
		this.waitResolvedDistance = waitResolvedDistance;
	}

	/**
	 * Returns the current distance, when an NPC stops waiting if a player comes
	 * close.
	 */
	public float getWaitResolvedDistance() {
		// For a source of 2 or more the distance is divided by the dungeon divider.
		if (source >= 2) {
			return waitResolvedDistance / Settings.DUNGEON_DISTANCE_DIVIDER;
		}
		else {
			return waitResolvedDistance;
		}
	}

	/**
	 * Sets the distance, when an NPC starts to wait if a player comes close.
	 */
	public void setWaitDistance(float waitDistance) {
		this.waitDistance = waitDistance;
	}

	/**
	 * Returns the current distance, when an NPC starts to wait if a player
	 * comes close.
	 */
	public float getWaitDistance() {
		if (source >= 2) {
			return waitDistance / Settings.DUNGEON_DISTANCE_DIVIDER;
		}
		else {
			return waitDistance;
		}
	}

	/**
	 * Sets whether this Npc is aggressive or not.
	 */
	public void setAggressive(boolean aggressive) {
		this.aggressive = aggressive;
	}

	/**
	 * Returns true, if this Npc is aggressive.
	 */
	public boolean isAggressive() {
		return aggressive;
	}

	/**
	 * Returns true, if this npc is dead.
	 */
	public boolean isDead() {
		return attributes.isDead();
	}

	/**
	 * Returns true, if this npc is currently decaying.
	 */
	public boolean isDecaying() {
		return isDead() && rotTime > 0;
	}

	/**
	 * Returns the distance at which this entity stops collision detection and
	 * attacks its target. A negative value means that it doesn't attack.
	 */
	public float getAttackDistance() {
		// A positive attack distance is doubled while rage is active, and tripled in mega rage.
		if (attackDistance > 0 && rageCount > 0) {
			return (megaRage ? 3f : 2f) * attackDistance;
		}
		return attackDistance;
	}

	/**
	 * Sets the distance at which this entity stops collision detection and
	 * attacks its target. A negative value means that it doesn't attack.
	 */
	public void setAttackDistance(float attackDistance) {
		this.attackDistance = attackDistance;
	}

	/**
	 * Sets the weaponRange.
	 */
	public void setWeaponRange(float weaponRange) {
		this.weaponRange = weaponRange;
	}

	/**
	 * Returns the weapon range of this NPC.
	 */
	public float getWeaponRange() {
		return weaponRange;
	}

	/**
	 * Returns the weapon range adjusted for collision detection.
	 */
	public float getWeaponRangeAdjusted() {
		// Hits count 20 units beyond the plain weapon range.
		return weaponRange + 20f;
	}

	/**
	 * Sets the rage for this entity in milliseconds.
	 */
	public void setRageCount(long rageCount) {
		this.rageCount = (long) ((rageCount * 1.0f));
	}

	/**
	 * Returns the rage count for this entity.
	 */
	public long getRageCount() {
		return rageCount;
	}

	/**
	 * Sets the attributes of this character.
	 */
	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	/**
	 * Returns the attributes of this character.
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * Sets the global time for an Npc's corpse before is rots away.
	 */
	public void setRotTime(long rotTime) {
		this.rotTime = rotTime;
	}

	/**
	 * Returns the global time that is left for a character's corpse before it
	 * rots away. Before this counter has been initialized, it is -1.
	 */
	public long getRotTime() {
		return rotTime;
	}

	public boolean isRotten() {
		return isDead() && rotTime == 0 && !isActive();
	}

	public void decay() {
		// Decay starts only once: the -1 state becomes 50; later calls change nothing.
		if (getRotTime() == -1) {
			setRotTime(50);
		}
	}

	@Override
	public void itemExchangeDone() {
		List<Item> items = getItems();
		if (items == null || items.size() == 0) {
			//all items have been removed from the corpse...decay it.
			decay();
		}
	}

	/**
	 * Sets whether this Npc should be processed in indoor mode, i.e. the
	 * processing is minimized.
	 */
	public void setIndoorMode(boolean indoorMode) {
		this.indoorMode = indoorMode;
	}

	/**
	 * Returns true, if this Npc is in indoor mode.
	 */
	public boolean isIndoorMode() {
		return indoorMode;
	}

	/**
	 * Sets the shop type of this Npc.
	 */
	public void setShopType(int shopType) {
		this.shopType = shopType;
	}

	/**
	 * Returns the shop type associated with this Npc.
	 */
	public int getShopType() {
		return shopType;
	}

	/**
	 * Sets the escape target for this NPC.
	 */
	public void setEscapeTarget(SimpleVector target) {
		// An escape is only added when no route is active. It runs out to the target and then back
		// to the current position.
		if (globalTargets == null || globalTargets.size() == 0) {
			addGlobalTarget(target);
			addGlobalTarget(new SimpleVector(getPosition()));
		}
		setEscapeMode(true);
	}

	/**
	 * Sets the base attack delay of this NPC.
	 */
	public void setAttackDelay(long attackDelay) {
		this.attackDelay = attackDelay;
	}

	/**
	 * Returns the base attack delay of this NPC.
	 */
	public long getAttackDelay() {
		return attackDelay;
	}

	/**
	 * Returns the color index of this entity.
	 */
	public int getColorIndex() {
		return colorIndex;
	}

	/**
	 * Sets the color index of this entity.<br>
	 * This value can be used when creating a new instances of this entity with
	 * the same color.
	 */
	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
	
	protected void checkDamage(Player player) {
		if (getPosition().distance(player.getPosition()) < getWeaponRangeAdjusted()) {
			DamageDealer.playerHit(player, this);
		}
	}

	protected void processAttack(AbstractLocation location, Player player, int
			animIndex, float animTimes, int moveKey, float moveChance, int attackKey, float attackChance) {
		SoundManager mgr = location.getSoundManager();

		// The flag resets while the animation is before the hit frame, so damage and the attack
		// sound happen once per swing.
		if (isAttacking() && getAnimationIndex() < animTimes) {
			lastAttackFlag = false;
		}

		if (getAnimation() != animIndex && isMoving() && Randomizer.random() > 0.5f) {
			// play little talk...
			if (mgr.hasPassed(moveKey, 3000)) {
				mgr.play(moveKey, this, player, moveChance, 500f, false, false);
			}
		}
		else if (isAttacking() && getAnimationIndex() >= animTimes && !lastAttackFlag) {
			//deal the damage once per attack, when the animation has reached the hit
			checkDamage(player);
			mgr.play(attackKey, this, player, attackChance, 500f, false, false);

			lastAttackFlag = true;
		}
		
		if (!isAttacking() && tauntTime > 0 && Randomizer.random() > 0.4f) {
			//play little talk...
			if (mgr.hasPassed(moveKey, 2000)) {
				mgr.play(moveKey, this, player, moveChance, 500f, false, false);
			} 
		}
		
	}

	@Override
	public void setLarge(boolean large) {
		this.large = large;
	}

	@Override
	public boolean isLarge() {
		return large;
	}

	@Override
	public boolean isIgnoreAngle() {
		// Raging or rotting Npcs ignore angle checks.
		return rageCount > 0 || rotTime > 0;
	}

	@Override
	public void detachView() {
		super.detachView();
		// Dropping the view also ends any rage.
		rageCount = 0;
		megaRage = false;
	}

	@Override
	public void persist(PersistorStream stream) throws Exception {
		// The write order here is the read order in restore; both must change together. A count of
		// -1 marks a null list.
		stream.write(lastAttackFlag);
		stream.write(initialPosition);
		if (globalTargets != null) {
			stream.write(globalTargets.size());
			for (SimpleVector target : globalTargets) {
				stream.write(target);
			}
		}
		else {
			stream.write(-1);
		}
		stream.write(hasTarget);
		stream.write(targetGrid);
		if (path != null) {
			stream.write(path.size());
			for (GridPosition pos : path) {
				stream.write(pos);
			}
		}
		else {
			stream.write(-1);
		}
		stream.write(waitDistance);
		stream.write(waitResolvedDistance);
		stream.write(attackDistance);
		stream.write(weaponRange);
		stream.write(name);
		stream.write(waiting);
		stream.write(fastMode);
		stream.write(aggressive);
		stream.write(rageCount);
		stream.write(moveTime);
		stream.write(accurateHeightCounter);
		stream.write(lastAttackTargetSet);
		stream.write(lastPos);
		stream.write(waitMul);
		stream.write(gridStack[0]);
		stream.write(gridStack[1]);
		stream.write(forcedPause);
		stream.write(indoorMode);
		stream.write(currentGrid);
		stream.write(nextGrid);
		stream.write(rotTime);
		stream.write(corpseAdjusted);
		stream.write(shopType);
		stream.write(attackDelay);
		stream.write(lastAttack);
		stream.write(waitingToAttack);
		stream.write(large);
		stream.write(experience);
		stream.write(hitCount);
		stream.write(hurry);
		stream.write(lastVisit);
		stream.write(lastDamage);
		stream.write(evil);
		stream.write(megaRage);

		// Only the graph's current position is saved. Restore builds a new graph from it.
		if (movementGraph != null) {
			Position pos = movementGraph.getCurrentPosition();
			stream.write(new float[] {
					pos.x, pos.z
			});
		}
		else {
			stream.write((float[]) null);
		}

		super.persist(stream);
	}

	@Override
	public void restore(RestorerStream stream, PersistenceContext context) throws Exception {

		lastAttackFlag = stream.readBoolean();
		initialPosition = stream.readVector();
		int size = stream.readInt();
		if (size > -1) {
			globalTargets = new ArrayList<SimpleVector>(size);
			for (int i = 0; i < size; i++) {
				globalTargets.add(stream.readVector());
			}
		}
		else {
			globalTargets = null;
		}
		hasTarget = stream.readBoolean();
		targetGrid.set(stream.readPosition());
		size = stream.readInt();
		path.clear();
		if (size > -1) {
			for (int i = 0; i < size; i++) {
				path.add(stream.readPosition());
			}
		}
		waitDistance = stream.readFloat();
		waitResolvedDistance = stream.readFloat();
		attackDistance = stream.readFloat();
		weaponRange = stream.readFloat();
		// The name is restored through register, which also re-adds this Npc as a hit receiver.
		register(stream.readString());
		waiting = stream.readBoolean();
		fastMode = stream.readBoolean();
		aggressive = stream.readBoolean();
		rageCount = stream.readLong();

		// Saved timestamps go through adjustTime so that time differences stay valid on the
		// restored clock.
		moveTime = context.adjustTime(stream.readLong());
		accurateHeightCounter = stream.readInt();
		lastAttackTargetSet = context.adjustTime(stream.readLong());
		lastPos.set(stream.readVector());
		waitMul = stream.readLong();
		gridStack[0] = stream.readPosition();
		gridStack[1] = stream.readPosition();
		forcedPause = stream.readBoolean();
		indoorMode = stream.readBoolean();
		currentGrid.set(stream.readPosition());
		nextGrid.set(stream.readPosition());
		rotTime = stream.readLong();
		corpseAdjusted = stream.readBoolean();
		shopType = stream.readInt();
		attackDelay = stream.readLong();
		lastAttack = context.adjustTime(stream.readLong());
		waitingToAttack = stream.readBoolean();
		large = stream.readBoolean();
		experience = stream.readInt();
		hitCount = stream.readInt();
		hurry = stream.readBoolean();
		lastVisit = context.adjustTime(stream.readLong());
		lastDamage = context.adjustTime(stream.readLong());
		evil = stream.readBoolean();
		megaRage = stream.readBoolean();

		float[] mg = stream.readFloatArray();
		if (mg != null) {
			// The movement graph is created only when a position was saved; otherwise the field
			// keeps its current value.
			movementGraph = new MovementGraph(new Position(mg[0], mg[1]));
		}

		super.restore(stream, context);

		// Attributes are read after the superclass data, past one skipped name.
		stream.skipName();
		attributes.restore(stream, context);

		PathStorage.reassignPath(this);
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		List<Persistable> list = super.getPersistableChildren();
		list.add(attributes);
		return list;
	}

	/**
	 * Sets the experience that the player gains for defeating this Npc.
	 */
	public void setExperience(int experience) {
		this.experience = experience;
	}

	/**
	 * Returns the experience that the player gains for defeating this Npc.
	 */
	public int getExperience() {
		if (isEvil()) {
			// Evil Npcs give 10 percent more experience, truncated, e.g. 100 gives 110.
			return (int) (experience * 1.10f);
		}
		else {
			return experience;
		}
	}

	/**
	 * Sets the hitCount of this entity.
	 */
	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}

	/**
	 * Returns the hitCount of this entity.
	 */
	public int getHitCount() {
		return hitCount;
	}

	/**
	 * Sets whether this Npc is in a hurry.
	 */
	public void setHurry(boolean hurry) {
		this.hurry = hurry;
	}

	/**
	 * Returns the hurry value for this Npc.<br>
	 * This value will be set to false again, as soon as an Npc arrives at it's
	 * currently given global targets.
	 */
	public boolean isHurry() {
		return hurry;
	}

	/**
	 * Returns the color type for this entity.
	 */
	public int getColorType() {
		return colorType;
	}

	/**
	 * Sets the color type for this entity.
	 */
	public void setColorType(int colorType) {
		this.colorType = colorType;
	}

	/**
	 * Returns true, if this Npc is evil - harder, stronger, etc...
	 */
	public boolean isEvil() {
		return evil;
	}

	/**
	 * Sets whether this Npc is evil - this makes it harder and stronger.
	 */
	public void setEvil(boolean evil) {
		this.evil = evil;
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	/**
	 * Returns true, if this Npc is in "mega" rage.
	 */
	public boolean isMegaRage() {
		return megaRage;
	}

	/**
	 * Sets whether this Npc is in "mega" rage. It is easier for this npc to
	 * attack you in this mode...
	 */
	public void setMegaRage(boolean megaRage) {
		this.megaRage = megaRage;
	}

	/**
	 * Returns the prospective index.<br>
	 * The higher the value, the better this Npc can attack enemies by
	 * calculating extrapolated collisions.
	 */
	public float getProspectiveIndex() {
		return prospectiveIndex;
	}

	/**
	 * Sets the prospective index.<br>
	 * The higher the value, the better this Npc can attack enemies by
	 * calculating extrapolated collisions.
	 */
	public void setProspectiveIndex(float prospectiveIndex) {
		this.prospectiveIndex = prospectiveIndex;
	}

	/**
	 * Returns true, if this Npc is talking.
	 */
	public boolean isTalking() {
		return talking;
	}

	/**
	 * Sets whether this Npc is talking.
	 */
	public void setTalking(boolean talking) {
		this.talking = talking;
	}

	/**
	 * Returns the voice rate of this NPC.
	 */
	public float getVoiceRate() {
		return voiceRate;
	}

	/**
	 * Sets the voice rate of this NPC.
	 */
	public void setVoiceRate(float voiceRate) {
		this.voiceRate = voiceRate;
	}

	/**
	 * Returns the list of persistent global targets of this Npc.
	 * They are set as global targets again, once the currently active global
	 * targets have been reached. They are not serialized.
	 */
	public List<SimpleVector> getPersistentTargets() {
		return persistentTargets;
	}

	/**
	 * Sets the persistent global targets for this Npc.
	 * They are set as global targets again, once the currently active global
	 * targets have been reached. They are not serialized.
	 */
	public void setPersistentTargets(List<SimpleVector> persistentTargets) {
		// Null clears the patrol. Otherwise the list is copied, it also starts as the active route
		// if none is set, and fast mode and recalculation are turned on.
		if (persistentTargets == null) {
			this.persistentTargets = null;
			return;
		}
		if (globalTargets == null) {
			setGlobalTargets(new ArrayList<SimpleVector>(persistentTargets));
		}
		setFastMode(true);
		recalc = true;
		this.persistentTargets = new ArrayList<SimpleVector>(persistentTargets);
	}
}
