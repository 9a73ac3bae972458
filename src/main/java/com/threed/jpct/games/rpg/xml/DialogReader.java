/*
 * Reads the numbered dialog files dialog/dialog_0.xml, dialog/dialog_1.xml and so on, in turn, and
 * registers every dialog element with the static DialogBroker under its npc attribute. Each dialog
 * becomes a Dialog made of DialogEntry objects, and each entry's answer elements become Answer
 * objects that carry navigation, quest, item, knowledge and movie settings plus an optional NPC
 * path. The entryCnt field keeps counting across every file read by one instance, including across
 * repeated readDialogs calls.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.dialog.Answer;
import com.threed.jpct.games.rpg.dialog.Dialog;
import com.threed.jpct.games.rpg.dialog.DialogBroker;
import com.threed.jpct.games.rpg.dialog.DialogEntry;
import com.threed.jpct.games.rpg.util.TextUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads dialog data.
 */
public class DialogReader {
	
	/**
	 * Number of processed dialog entries.
	 */
	private int entryCnt = 0;
	
	/**
	 * Reads the dialog data from the numbered data files
	 * until no further file can be read.
	 */
	public void readDialogs() {
		// cnt names the next file and also counts the files read so far. Once file 0 has
		// succeeded, the while condition stays true, so the loop only ends through break or a
		// thrown exception.
		int cnt = 0;
		do {
			try {
				String fName = "dialog/dialog_"+cnt+".xml";
				InputStream xmlIn = ManagerProvider.getManager(ContentManager.class).getXmlStream(fName);
				DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();	
				DocumentBuilder 		db  = dbf.newDocumentBuilder();	
			    Document 				doc = db.parse(xmlIn);	   
			    Logger.log("Processing dialog file: "+fName);
			    processDialogs(doc);
			    xmlIn.close();
			    cnt++;
			} catch (FileNotFoundException e) {
				// If file 0 is missing, there is no dialog data at all, so that is fatal. A later
				// missing file marks the end of the sequence and is only logged.
				if (cnt == 0) {
					throw new RuntimeException(e);
				} else {
					Logger.log(e, 1);
				}
				break;
			} catch (RuntimeException e) {
				// Runtime failures, including the validation errors from processDialog, are
				// handled the same way. After the first file they end the loop, and any dialogs
				// from that file already added to the broker stay there.
				if (cnt == 0) {
					throw new RuntimeException(e);
				} else {
					Logger.log(e, 1);
				}			
				break;
			} catch (Exception e) {
			   // Any other checked exception is fatal for every file and is logged at level 0
			   // before being rethrown.
			   Logger.log(e, 0);
			   throw new RuntimeException(e);
			}
		} while (cnt > 0);
		
		Logger.log("Processed "+entryCnt+" dialog entries!");
	}
		
	/**
	 * Processes all dialogs to be read by DialogBroker.
	 */
	private void processDialogs(Document doc) {
		NodeList nl = doc.getElementsByTagName("dialog");
		   
		for (int i = 0; i < nl.getLength(); i++) {
			Element nd = (Element) nl.item(i);
			String npc = nd.getAttribute("npc");
			DialogBroker.addDialog(npc, processDialog(nd, npc));	
		}
		
		Logger.log("Dialogs loaded: "+DialogBroker.getDialogCount());	
	}
		
	/**
	 * Processes a dialog xml-node.
	 */
	private Dialog processDialog(Element dialog, String npc) {
		Dialog dg = new Dialog();
		
		// Entries are matched as descendants in document order. The index i is what the rule
		// against a quest entry at the start checks.
		NodeList nl = dialog.getElementsByTagName("entry");
		for (int i = 0; i < nl.getLength(); i++) {
			entryCnt++;
			Element entry = (Element) nl.item(i);
			String id = entry.getAttribute("id");
			// attr turns absent or empty attributes into null, so null means "not set" for these
			// optional values.
			String quest_id = attr(entry, "quest_id");
			String knowledge = attr(entry, "knowledge");
			String quest_stage = attr(entry, "quest_stage");
			
			if (id == null) {
				throw new RuntimeException("Missing id for entry!");
			}
			
			// quest_id and quest_stage must be both present or both absent. For example,
			// quest_id="3" without quest_stage throws.
			if (quest_id != null && quest_stage == null || quest_id == null && quest_stage != null) {
				throw new RuntimeException("quest_id and quest_stage require each other!");
			}
			
			// Only the entry at index 0 is checked, so the first entry of a dialog can never be
			// quest-gated.
			if (quest_id != null && i == 0) {
				throw new RuntimeException("A dialog must not start with a quest entry!");
			}
			
			DialogEntry de = new DialogEntry();
			de.setId(id);
			de.setQuestId(quest_id);
			de.setQuestStage(quest_stage);
			de.setKnowledge(knowledge);
			
			NodeList nl2 = entry.getElementsByTagName("text");
			for (int ii = 0; ii < nl2.getLength(); ii++) {
				Element node = (Element) nl2.item(ii);
				String text = node.getTextContent();
				String lang = node.getAttribute("language");
				de.setText(processText(text), lang);
			}
			
			nl2 = entry.getElementsByTagName("answer");
			for (int ii = 0; ii < nl2.getLength(); ii++) {
				Element node = (Element) nl2.item(ii);
				String next = node.getAttribute("next");
				String fin = node.getAttribute("end");	
				// Only "true" in any letter case gives true; a missing attribute or any other text
				// gives false.
				Boolean end = "true".equalsIgnoreCase(fin);
				String s = node.getAttribute("stop");
				Boolean stop = "true".equalsIgnoreCase(s);
				String npcPath = node.getAttribute("npc_path");	
				String quest = attr(node, "quest");
				String requiredKnowledge = attr(node, "required_knowledge");	
				String advanceQuest = attr(node, "advance_quest");	
				String cancelQuest = attr(node, "cancel_quest");
				String knownItem = attr(node, "required_item");
				String ownedItem = attr(node, "owned_item");
				String movie = attr(node, "movie");				
				Answer answer = new Answer();
				answer.setNextId(next);
				answer.setFinalAnswer(end);
				answer.setQuest(quest);
				answer.setMovie(movie);
				answer.setStopper(stop);
				answer.setKnownItem(knownItem);
				answer.setOwnedItem(ownedItem);
				answer.setRequiredKnowledge(requiredKnowledge);
				answer.setAdvanceQuest(advanceQuest);		
				answer.setCancelQuest(cancelQuest);	
				// npc_path lists points separated by "/", each written as "x,z". For example,
				// "1.5,2/3,4" becomes (1.5,0,2) and (3,0,4), with y always 0. A point that does
				// not have exactly two parts throws, and a non-numeric part fails in parseFloat.
				if (npcPath != null && npcPath.length() > 0) {
					String[] pts = npcPath.split("/");
					List<SimpleVector> path = new ArrayList<SimpleVector>(pts.length);
					for (String point:pts) {
						String[] coords = point.split(",");
						if (coords.length != 2) {
							throw new RuntimeException("Invalid location: "+npcPath);
						}
						path.add(SimpleVector.create(Float.parseFloat(coords[0]), 0, Float.parseFloat(coords[1])));
					}
					
					answer.setNewNpcPath(path);
				}
				
				NodeList nl3 = node.getElementsByTagName("reply");
				for (int iii = 0; iii < nl3.getLength(); iii++) {
					Element nd33 = (Element) nl3.item(iii);
					String text = processText(nd33.getTextContent());
					answer.setText(text, nd33.getAttribute("language"));
					// Replies over 180 characters after processing are only logged with the NPC
					// name; they are still stored.
					if (text.length() > 180) {
						Logger.log("Too long: "+npc+": "+text+" ("+text.length()+")");
					}
				}
			
				de.addAnswer(answer);
			}
			
			dg.addEntry(de);
		}
		
		return dg;
	}
		
	/**
	 * Processes dialog texts by using TextUtils.
	 */
	private String processText(String text) {
		return TextUtils.processText(text);
	}
	
	/**
	 * Normalises absent or empty attributes to null.
	 */
	private String attr(Element node, String name) {
		String tmp = node.getAttribute(name);
		if (tmp != null && tmp.length() > 0) {
			return tmp;
		}
		else {
			return null;
		}
	}
	
}
