package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.quests.Quest;
import com.threed.jpct.games.rpg.quests.QuestBroker;
import com.threed.jpct.games.rpg.quests.QuestStage;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the quests from an xml file.
 */
public class QuestReader {

	/**
	 * Reads/loads the quests from xml.
	 */
	public void readQuests() {
		// Files are read as quests_0.xml, quests_1.xml and so on until the first one that cannot
		// be loaded; that failure ends the sequence.
		int index = 0;
		do {
			try {
				InputStream in = ManagerProvider.getManager(ContentManager.class).getXmlStream("quests/quests_" + index + ".xml");
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				processQuests(db.parse(in));
				// The stream is only closed on success; if parsing throws, it is left open.
				in.close();
				index++;
			}
			catch (Throwable e) {
				// Only a missing or broken first file is fatal; a failure on any later index is
				// taken as the end of the file list.
				if ( index == 0 ) {
					throw new RuntimeException(e);
				} else {
					// Forces the loop condition to fail so loading stops after the last readable
					// file.
					index = -1;
				}
			}
		} while ( index > 0 );
		Logger.log("Quests loaded: " + QuestBroker.size());
		Logger.log("Quests will give a total of " + QuestBroker.getTotalExperience() + "xp");
	}

	/**
	 * Processes the xml nodes for quest data.
	 * 
	 * @param document the document to read quest data from
	 */
	private void processQuests(Document document) {
		NodeList quests = document.getElementsByTagName("quest");
		for ( int i = 0; i < quests.getLength(); i++ ) {
			QuestBroker.addQuest(processQuest((Element) quests.item(i)));
		}
	}

	/**
	 * Processes an xml element which encapsulates quest data.
	 * 
	 * @param quest the xml element
	 * @return the quest
	 */
	private Quest processQuest(Element quest) {
		Quest qu = new Quest();
		String id = quest.getAttribute("id");
		String exp = quest.getAttribute("xp");
		String cancel = quest.getAttribute("cancel_item");
		qu.setId(id);
		// A missing or empty xp attribute counts as zero experience; a non-numeric value throws
		// NumberFormatException.
		qu.setExperience(exp != null && exp.length() > 0 ? Integer.parseInt(exp) : 0);
		if (cancel != null && cancel.length() > 0) {
			qu.setCancelItem(Integer.parseInt(cancel));
		}
		// getElementsByTagName searches all descendants, so text elements nested inside stages
		// would also be picked up here.
		NodeList nl = quest.getElementsByTagName("text");
		for ( int i = 0; i < nl.getLength(); i++ ) {
			Element text = (Element) nl.item(i);
			String lang = text.getAttribute("language");
			qu.setText(processText(text.getTextContent()), lang);
		}
		nl = quest.getElementsByTagName("label");
		for ( int i = 0; i < nl.getLength(); i++ ) {
			Element element = (Element) nl.item(i);
			String lang = element.getAttribute("language");
			qu.setLabel(processText(element.getTextContent()), lang);
		}
		nl = quest.getElementsByTagName("stage");
		for ( int i = 0; i < nl.getLength(); i++ ) {
			Element stage = (Element) nl.item(i);
			QuestStage qs = new QuestStage();
			NodeList txt = stage.getElementsByTagName("entry");
			for ( int level = 0; level < txt.getLength(); level++ ) {
				Element text = (Element) txt.item(level);
				String lang = text.getAttribute("language");
				qs.setText(processText(text.getTextContent()), lang);
			}
			// readInt yields null for absent or unparsable values, so these stage fields may be
			// null.
			Integer item_add = readInt(stage, "item_add");
			Integer item_sub = readInt(stage, "item_sub");
			String reward = stage.getAttribute("reward");
			Integer gold = readInt(stage, "gold");
			String npc = stage.getAttribute("npc");
			Integer re = null;
			if (reward != null && reward.length() > 0) {
				// A reward is either a plain number or "a:b", packed as a * 1000000 + b; for
				// example "3:25" becomes 3000025.
				if (reward.indexOf(':') == -1) {
					re = Integer.valueOf(reward);
				}
				else {
					int pos = reward.indexOf(':');
					re = Integer.parseInt(reward.substring(0, pos)) * 1000000 + Integer.parseInt(reward.substring(pos + 1));
				}
			}
			qs.setId(stage.getAttribute("id"));
			qs.setDonationItem(item_sub);
			qs.setReward(re);
			qs.setGold(gold);
			qs.setTriggerItem(item_add);
			qs.setNpc(npc);
			qu.addStage(qs);
		}
		return qu;
	}

	/**
	 * Processes a node for text data.
	 * 
	 * @param text the text
	 * @return the text
	 */
	public static String processText(String text) {
		if (text == null) {
			return "";
		}
		text = text.replaceAll("\t", "");
		text = text.replaceAll("\n", " ");
		text = text.replace("\r", " ");
		// Only a single pass is made, so runs of three or more spaces are not fully collapsed.
		text = text.replace("  ", " ");
		text = text.replace("|", "\n");
		return text;
	}

	/**
	 * Reads an integer value from an attribute.
	 * 
	 * @param element the element to read the attribute from
	 * @param name the name of the attribute that should be read
	 * @return as described
	 */
	private Integer readInt(Element element, String name) {
		String value = element.getAttribute(name);
		if (value != null && value.length() > 0) {
			try {
				return Integer.parseInt(value);
			}
			catch (Exception e) {
				Logger.log("Invalid attribute: " + name + "=" + value, 1);
			}
		}
		return null;
	}

}
