package com.threed.jpct.games.rpg.event;

import com.threed.jpct.games.rpg.Player;

/**
 * A command object for broadcasting events. Works like a publish-subscribe-like
 * channel to the outside world. Used by the Broadcaster class.
 * 
 * 
 */
public interface BroadcastReceiver {

	/**
	 * Called to process commands sent from whatever to whoever gets added to
	 * the Broadcaster to receive broadcasts of a given type.
	 * 
	 * @param event
	 *            the event; its type decides which receivers get it
	 * @param sender
	 *            the object that submitted this command
	 */
	public void process(BroadcastEvent event, Player sender);
}
