/*
 * Contract for a cutscene: start takes over the player, process advances it each frame, render
 * draws it, and the flags report progress and playback hints.
 */
package com.threed.jpct.games.rpg.cutscene;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.games.gui.MouseMapper;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.ViewManager;

public interface Movie {

	public boolean isDone();

	public boolean isPlaying();

	public boolean isBlocking();

	public boolean isIgnoreMusic();

	public void reset();

	public void process(Player player);

	public void render(MouseMapper node, FrameBuffer fb);

	public void start(Player player, ViewManager viewManager);

}
