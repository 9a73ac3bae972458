package com.threed.jpct.games.rpg.event;

import com.threed.jpct.games.rpg.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only registry of receivers keyed by event type; the private constructor means it is never
 * instantiated.
 */
public class Broadcaster {

	private static Map<Integer, List<BroadcastReceiver>> receivers = new HashMap<Integer, List<BroadcastReceiver>>();

	private Broadcaster() {

	}

	/**
	 * Adds a receiver to some broadcast channels.
	 * 
	 * @param receiver
	 *            the receiver to add
	 * @param types
	 *            the types of the channels that receiver must be added to
	 */
	public static void addReceiver(BroadcastReceiver receiver, Integer... types) {
		// At least one type is required; a receiver with no channel could never be reached.
		if (types == null || types.length == 0) {
			throw new RuntimeException("Tried to add receiver without type!");
		}

		for (int i = 0; i < types.length; i++) {
			List<BroadcastReceiver> list = receivers.get(types[i]);
			if (list == null) {
				list = new ArrayList<BroadcastReceiver>();
				receivers.put(types[i], list);
			}
			// A receiver appears at most once per type, so adding it twice does not make it
			// process an event twice.
			if (!list.contains(receiver)) {
				list.add(receiver);
			}
		}
	}

	/**
	 * Removes a receiver from all broadcast channels it is currently registered
	 * to
	 * 
	 * @param receiver
	 *            the receiver to remove
	 */
	public static void removeReceiver(BroadcastReceiver receiver) {
		// Emptied lists stay in the map; send simply finds no receivers for them.
		for (Map.Entry<Integer, List<BroadcastReceiver>> entry : receivers.entrySet()) {
			entry.getValue().remove(receiver);
		}
	}

	/**
	 * Sends a command to the broadcaster. It will be sent to all receivers that
	 * are added to the channel of the given type.
	 * 
	 * @param event
	 *            the command to send (it's type can be sent to more than one
	 *            receiver)
	 * @param sender
	 *            the object that sent this command
	 */
	public static void send(BroadcastEvent event, Player sender) {
		// Types with no registered receiver yield null and the event is dropped.
		List<BroadcastReceiver> list = receivers.get(event.getType());

		if (list != null) {
			// The size is read once, so receivers added during dispatch are not called in this
			// round, and removing one mid-loop can skip the next receiver or go out of bounds.
			for (int i = 0, m = list.size(); i < m; i++) {
				BroadcastReceiver recv = list.get(i);
				recv.process(event, sender);
			}
		}
	}

}
