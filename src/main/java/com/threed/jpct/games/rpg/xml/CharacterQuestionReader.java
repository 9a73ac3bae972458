/*
 * Loads the character-creation questions from one XML data file and turns each "question" element
 * into a CharacterQuestion with per-language text, label and answer decisions.
 * readCharacterQuestions parses the document, processQuestions walks the question elements in
 * document order, and processQuestion fills each question, using readInt for the numeric answer
 * attributes. Any failure while reading or parsing is rethrown as a RuntimeException, so the
 * caller gets either the complete list or an exception.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.menu.CharacterDecision;
import com.threed.jpct.games.rpg.menu.CharacterQuestion;
import com.threed.jpct.games.rpg.util.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads character related questions.
 */
public class CharacterQuestionReader {
	
	/**
	 * Reads the character questions from the data file.
	 */
	public List<CharacterQuestion> readCharacterQuestions() {
		List<CharacterQuestion> questions = new ArrayList<CharacterQuestion>();
		try {
			InputStream xmlIn = ManagerProvider.getManager(ContentManager.class).getXmlStream("start/questions.xml");
			DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();	
			DocumentBuilder 		db  = dbf.newDocumentBuilder();	
		    Document 				doc = db.parse(xmlIn);	   
		    processQuestions(doc, questions);
		    xmlIn.close();
		   
		} catch (Exception e) {
			// Every exception is wrapped here, including parser configuration, I/O and parse
			// errors, so callers only ever see an unchecked exception.
			throw new RuntimeException("Failed to read questions!", e);
		}
		
		Logger.log(questions.size()+" questions loaded!");
		return questions;
	}
	
	/**
	 * Processes all question nodes of the document.
	 */
	private void processQuestions(Document doc, List<CharacterQuestion> read) {
		// getElementsByTagName matches descendants at any depth, so question elements count
		// wherever they are nested, in document order.
		NodeList nl = doc.getElementsByTagName("question");
		   
		for (int i = 0; i < nl.getLength(); i++) {
			Element nd = (Element) nl.item(i);
			read.add(processQuestion(nd));
		}
	}
		
	/**
	 * Processes a question xml-node.
	 */
	private CharacterQuestion processQuestion(Element qn) {
		CharacterQuestion question = new CharacterQuestion();
		
		// These lists also match descendants at any depth, not only direct children of the
		// question element.
		NodeList nl2 = qn.getElementsByTagName("text");
		for (int i = 0; i < nl2.getLength(); i++) {
			Element node = (Element) nl2.item(i);
			String text = node.getTextContent();
			// A missing language attribute gives an empty string from DOM getAttribute, and that
			// is passed on unchanged as the language key.
			String lang = node.getAttribute("language");
			question.setText(processText(text), lang);
		}
		
		nl2 = qn.getElementsByTagName("label");
		for (int i = 0; i < nl2.getLength(); i++) {
			Element node = (Element) nl2.item(i);
			String text = node.getTextContent();
			String lang = node.getAttribute("language");
			question.setLabel(processText(text), lang);
		}
		
		nl2 = qn.getElementsByTagName("answer");
		for (int i = 0; i < nl2.getLength(); i++) {
			Element node = (Element) nl2.item(i);
			// Each answer element becomes one CharacterDecision, whose per-language texts come
			// from its "entry" descendants.
			CharacterDecision an = new CharacterDecision();
			NodeList nl3 = node.getElementsByTagName("entry");
			for (int j = 0; j < nl3.getLength(); j++) {
				Element entry = (Element) nl3.item(j);
				String text = entry.getTextContent();
				String lang = entry.getAttribute("language");
				an.setText(processText(text), lang);
			}
			
			// Missing or malformed attributes become 0. For example, an answer with only
			// strength="2" gets strength 2 and 0 for the other four values.
			int strength  		= readInt(node, "strength");
			int dexterity 		= readInt(node, "dexterity");
			int constitution 	= readInt(node, "constitution");
			int health 			= readInt(node, "health");
			int intelligence 	= readInt(node, "intelligence");
			
			an.setConstitution(constitution);
			an.setDexterity(dexterity);
			an.setHealth(health);
			an.setIntelligence(intelligence);
			an.setStrength(strength);
			
			question.addDecision(an);
		}
		
		return question;
	}
	
	private String processText(String text) {
		return TextUtils.processText(text);
	}
	
	/**
	 * Returns an integer from the named attribute
	 * of the element. If the attribute doesn't
	 * exist or isn't a valid number, it returns 0.
	 */
	private int readInt(Element node, String attribute) {
		// DOM returns an empty string for an absent attribute, so the length check is what detects
		// absence. For example, "-3" gives -3, while "abc" is logged at level 1 and gives 0.
		String ret = node.getAttribute(attribute);
		if (ret != null && ret.length() > 0) {
			try {
				return Integer.parseInt(ret);
			} catch (Exception e) {
				Logger.log("Invalid attribute: "+attribute+"="+ret, 1);
				return 0;
			}
		}
		else {
			return 0;
		}
	}
	
}
