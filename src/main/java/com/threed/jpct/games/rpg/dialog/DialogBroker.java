package com.threed.jpct.games.rpg.dialog;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.entities.Npc;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.Persistor;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.quests.QuestBroker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static registry of dialogs by NPC name. getDialog runs QuestBroker.process for the NPC, then
 * advances the NPC's dialog before returning it. Persistence writes each name with its dialog's
 * state. Restore copies saved state into dialogs that are already registered and resets those
 * missing from the save, so registration must happen before restore.
 */
public class DialogBroker implements Persistable {
	/**
	 * Keys are lowercased with the German locale, and every lookup normalizes names the same way.
	 */
	private static Map<String, Dialog> npc2Dialog = new HashMap<String, Dialog>();

	public static boolean hasDialog(Npc npc) {
		return npc2Dialog.containsKey(npc.getName().toLowerCase(Locale.GERMAN));
	}

	public static Dialog getDialog(Npc npc) {
		if (npc.getName() == null) {
			throw new RuntimeException("Npc has no name: " + npc);
		}
		// Runs before advanceDialog, so any quest change it makes is visible when the dialog picks
		// its entry.
		QuestBroker.process(npc);
		Dialog ret = npc2Dialog.get(npc.getName().toLowerCase(Locale.GERMAN));
		if (ret == null) {
			return null;
		} else {
			ret.advanceDialog();
			return ret;
		}
	}

	public static void addDialog(String aNpc, Dialog aDialog) {
		if (npc2Dialog.containsKey(aNpc.toLowerCase(Locale.GERMAN))) {
			// The first registration for a name wins; later ones are ignored silently.
			return;
		} else {
			Logger.log("Adding dialog for " + aNpc);
			npc2Dialog.put(aNpc.toLowerCase(Locale.GERMAN), aDialog);
		}
	}

	public static int getDialogCount() {
		return npc2Dialog.size();
	}

	@Override
	public void persist(PersistorStream out) throws Exception {
		out.write(npc2Dialog.size());
		for (Map.Entry<String, Dialog> en : npc2Dialog.entrySet()) {
			out.write(en.getKey());
			Persistor.persistNext(en.getValue(), out);
		}
	}

	@Override
	public void restore(RestorerStream in, PersistenceContext context) throws Exception {
		in.skipName();
		int size = in.readInt();

		// Registered names not yet matched by a saved dialog.
		Set<String> remaining = new HashSet<String>(npc2Dialog.keySet());
		Logger.log("Processing " + size + " dialogs!");
		for (int i = 0; i < size; i++) {
			String k = in.readString();
			// Each saved dialog is read even when no registered dialog matches its name, so the
			// stream stays aligned for the next record.
			Dialog d = (Dialog) Restorer.restoreNext(in, context);
			Dialog existing = npc2Dialog.get(k);
			if (existing != null) {
				existing.replicate(d);	
				remaining.remove(k);
			}
		}
		Logger.log("Dialogs remaining: "+remaining.size());
		for (String k:remaining) {
			// Dialogs absent from the save go back to their initial state instead of keeping
			// progress from the current session.
			npc2Dialog.get(k).reset();
		}
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		return null;
	}
}
