/*
 * Flies the camera along nodes read from movie XML, driving the player's position and orientation.
 * The constructor splits the run time into per-segment durations proportional to segment length.
 * start saves and unequips the player. Each process call interpolates between adjacent nodes and
 * restores the player at the last node. render draws black bars whose height fades change.
 */
package com.threed.jpct.games.rpg.cutscene;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.ViewManager;
import com.threed.jpct.games.rpg.entities.Shield;
import com.threed.jpct.games.rpg.entities.Weapon;
import com.threed.jpct.games.rpg.util.Ticker;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Movie3D implements Movie {

	/**
	 * Loaded once when the class initializes, so ContentManager must be available from
	 * ManagerProvider before Movie3D is first used.
	 */
	private static Texture black = ManagerProvider.getManager(ContentManager.class).getTexture(0, 0, 0);

	private List<CameraPosition> positions = new ArrayList<CameraPosition>();

	/**
	 * Entry 0 is 0, and entry i is the time given to the segment from node i-1 to node i, in
	 * runTime's units.
	 */
	private List<Long> times = new ArrayList<Long>();

	private long runTime = 0;

	private float distance = 0;

	private CameraPosition start = null;

	private CameraPosition end = null;

	private int index = 0;

	private boolean done = true;

	private Matrix viewMatrix = new Matrix();

	private SimpleVector viewPos = new SimpleVector();

	/**
	 * -1 means not started; the first process call then begins at node 0.
	 */
	private long localTime = -1;

	private long localStartTime = 0;

	private long lastIterationTime = 0;

	private boolean fadeIn = false;

	private boolean ignoreMusic = false;

	private Matrix playerMatrix = new Matrix();

	private Matrix playerRotMatrix = new Matrix();

	private SimpleVector playerPos = new SimpleVector();

	private Shield playerShield = null;

	private Weapon playerWeapon = null;

	private ViewManager viewManager = null;

	private float borderSize = 30;
	
	private long fadeStart = 0;

	Movie3D(Element movie, Document doc) {
		try {
			String t = movie.getAttribute("time");
			if (t != null && t.length() > 0) {
				// The time attribute is multiplied by 1000; without it the run time is 10000.
				runTime = Long.parseLong(t) * 1000;
			} else {
				runTime = 10 * 1000;
			}
			fadeIn = parseBoolean(movie.getAttribute("fadein"));
			ignoreMusic = parseBoolean(movie.getAttribute("ignoremusic"));

			NodeList nodes = doc.getElementsByTagName("node");

			SimpleVector lastPos = null;

			for (int i = 0; i < nodes.getLength(); i++) {
				Element mo = (Element) nodes.item(i);
				SimpleVector position = parseVector(mo.getAttribute("position"));
				SimpleVector up = parseVector(mo.getAttribute("up"));
				SimpleVector forward = parseVector(mo.getAttribute("forward"));
				boolean fade = parseBoolean(mo.getAttribute("fade"));
				positions.add(new CameraPosition(position, up, forward, fade));
				// The first node is compared with a copy of itself, so it adds no length.
				if (lastPos == null) {
					lastPos = new SimpleVector(position);
				}
				lastPos.sub(position);
				// Example: nodes at (0,0,0), (3,4,0) and (3,4,12) give distance 0 + 5 + 12 = 17.
				distance += lastPos.length();
				lastPos.set(position);
			}

			times.add(Long.valueOf(0));
			for (int i = 1; i < positions.size(); i++) {
				// With those nodes and runTime 17000, float division gives the two segments 5000
				// and 12000.
				long loop = (long) (runTime / distance * positions.get(i - 1).distance(positions.get(i)));
				times.add(Long.valueOf(loop));
			}

		} catch (Exception e) {
			throw new RuntimeException("Unable to load movie file!", e);
		}
	}

	@Override
	public void start(Player player, ViewManager viewManager) {
		reset();
		// reset sets done to true, so it must be cleared after reset.
		done = false;
		this.viewManager = viewManager;
		// Save and reset on-screens, movement etc.
		playerMatrix.setTo(player.getViewRotation());
		playerRotMatrix.setTo(player.getRotation());
		playerPos.set(player.getPosition());
		playerShield = player.getCurrentShield();
		playerWeapon = player.getCurrentWeapon();
		player.setCurrentShield(null, viewManager);
		player.setCurrentWeapon(null, viewManager);
		player.setScripted(true);
		player.setFlyMode(true);
		Logger.log("Movie starts!");
	}

	@Override
	public void process(Player player) {
		if (done)
			return;

		if (localTime < 0) {
			localTime = 0;
			index = 0;
		}

		long timeStamp = times.get(index).longValue();

		// On the first frame index 0 has time 0, so the segment from node 0 to node 1 is set up at
		// once.
		if (localTime >= timeStamp) {
			if (index >= times.size() - 1) {
				done = true;
				// Reset on-screens, movement etc.
				player.getViewRotation().setTo(playerMatrix);
				player.getRotation().setTo(playerRotMatrix);
				player.getPosition().set(playerPos);
				player.setScripted(false);
				player.setCurrentShield(playerShield, viewManager);
				player.setCurrentWeapon(playerWeapon, viewManager);
				player.setFlyMode(false);
				Logger.log("End of movie reached!");
				return;
			} else {
				start = positions.get(index);
				end = positions.get(index + 1);
				if (start.isFade()) {
					fadeStart = Ticker.getRawTime();
				}
				viewMatrix.setTo(start.getMatrix());
				// A start time of 0 marks the first segment, whose clock starts now.
				if (localStartTime == 0) {
					localStartTime = Ticker.getRawTime();				
					localTime = 0;				
				} else {
					// The start can slightly differ from the end, if so adjust
					// the offset accordingly.
					localStartTime = lastIterationTime;
					localTime = Ticker.getRawTime() - localStartTime;
				}
				index++;
				timeStamp = times.get(index).longValue();
				Logger.log("Reached frame " + (index - 1));
			}
		} else {
			lastIterationTime = Ticker.getRawTime();
			localTime = lastIterationTime - localStartTime;
		}

		// Bars stay at 30 until a fade node sets fadeStart. Without fadein they then grow by one
		// per 30 raw time units; with it they shrink by one per 20 units. Example: 600 units later
		// they are 50 or 0.
		if (!fadeIn) {
			if (fadeStart != 0 && borderSize < 240) {
				borderSize = 30 + (Ticker.getRawTime() - fadeStart) / 30;
			}
		} else {
			if (fadeStart != 0 && borderSize > 0) {
				borderSize = 30 - (Ticker.getRawTime() - fadeStart) / 20;
			}
		}

		// Fraction of the current segment elapsed, capped at 1: 2500 of a 5000 segment gives 0.5,
		// placing the camera halfway.
		float tML = Math.min(1f, ((float) localTime) / timeStamp);

		viewPos.set(end.getPosition());
		viewPos.sub(start.getPosition());
		viewPos.scalarMul(tML);
		viewPos.add(start.getPosition());
		viewMatrix.interpolate(start.getMatrix(), end.getMatrix(), tML);

		player.getPosition().set(viewPos);
		player.getViewRotation().setTo(viewMatrix);
		player.getRotation().setTo(viewMatrix);

		// The player rotation ends up as the inverse of the view orientation; tmp is a reused
		// field, so no matrix is allocated per frame.
		viewMatrix.invert3x3(tmp);
		player.getRotation().setTo(tmp);
	}

	private Matrix tmp = new Matrix();

	@Override
	public void reset() {
		// index is not reset here; a localTime of -1 makes the next process call set it to 0.
		localTime = -1;
		localStartTime = 0;
		lastIterationTime = 0;
		start = null;
		end = null;
		done = true;
		viewMatrix.setIdentity();
		viewPos.set(0, 0, 0);
		borderSize = 30;
		fadeStart = 0;
	}

	@Override
	public boolean isDone() {
		return done;
	}
	
	@Override
	public boolean isPlaying() {
		return !done;
	}

	@Override
	public void render(MouseMapper node, FrameBuffer fb) {
		// Example: a 960-line frame gives scale 2, so the default 30 becomes 60-pixel bars at the
		// top and bottom.
		float scale = fb.getHeight() / 480f;
		float border = scale * borderSize;
		fb.blit(black, 0, 0, 0, 0, fb.getWidth(), (int) border, false);
		fb.blit(black, 0, 0, 0, fb.getHeight() - (int) border, fb.getWidth(), (int) border, false);
	}

	/**
	 * Accepts text like (1, 2, 3): brackets are removed, the text is split on commas and each part
	 * is trimmed. An empty attribute gives null, and fewer than three parts throws.
	 */
	private SimpleVector parseVector(String vec) {
		if (vec == null || vec.length() == 0) {
			return null;
		} else {
			vec = vec.replace("(", "");
			vec = vec.replace(")", "");
			String[] elements = vec.split(",");
			return new SimpleVector(getFloat(elements[0]), getFloat(elements[1]), getFloat(elements[2]));
		}
	}

	private boolean parseBoolean(String bool) {
		if (bool == null || bool.length() == 0) {
			return false;
		} else {
			return Boolean.parseBoolean(bool);
		}
	}

	private float getFloat(String f) {
		return Float.parseFloat(f.trim());
	}


	@Override
	public boolean isIgnoreMusic() {
		return ignoreMusic;
	}

	public void setIgnoreMusic(boolean ignoreMusic) {
		this.ignoreMusic = ignoreMusic;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

}
