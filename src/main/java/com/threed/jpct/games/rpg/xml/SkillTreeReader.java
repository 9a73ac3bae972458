/*
 * Loads the skill tree from character/skilltree.xml, read through the content manager, and returns
 * it. fill walks every panel and each skill inside it, building a Skill from its attributes and
 * language texts. It then hangs the skill under its parent or registers it as a panel root. Any
 * failure in parsing or validation, including a duplicate id or a parent on another panel, is
 * rethrown as a RuntimeException, so no partial tree is returned.
 */
package com.threed.jpct.games.rpg.xml;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.character.Skill;
import com.threed.jpct.games.rpg.character.SkillTree;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the skilltree from an xml file.
 */
public class SkillTreeReader {

	/**
	 * Reads the skill tree.
	 * 
	 * @return the created skill tree
	 */
	public SkillTree readSkillTree() {
		try {
			SkillTree tree = new SkillTree();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream in = ManagerProvider.getManager(ContentManager.class).getXmlStream("character/skilltree.xml");
			Document document = db.parse(in);
			fill(document, tree);
			// Logs the tree's own string form once all panels are in.
			Logger.log("Skilltree loaded\n" + tree);
			in.close();
			return tree;
		}
		catch (Exception e) {
			// Wraps checked parser and IO errors, and the validation errors thrown in fill, so
			// callers only see an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the xml data into the tree.
	 * 
	 * @param document the document
	 * @param tree the tree
	 */
	private void fill(Document document, SkillTree tree) {
		NodeList panelList = document.getElementsByTagName("panel");
		for (int panelIndex = 0; panelIndex < panelList.getLength(); panelIndex++) {

			Element panel = (Element) panelList.item(panelIndex);
			// The panel id is required: a missing attribute gives an empty string, which fails to
			// parse.
			int panelId = Integer.parseInt(panel.getAttribute("id"));

			// Collects skill elements at any depth below the panel, not just direct children.
			NodeList skills = panel.getElementsByTagName("skill");
			for (int skillIndex = 0; skillIndex < skills.getLength(); skillIndex++) {
				Element skillElement = (Element) skills.item(skillIndex);
				Skill skill = new Skill();

				// True only for "true" in any case; a missing attribute reads as "" and gives
				// false.
				boolean root = Boolean.parseBoolean(skillElement.getAttribute("root"));
				int id = Integer.parseInt(skillElement.getAttribute("id"));
				float value = Float.parseFloat(skillElement.getAttribute("value"));
				String sname = skillElement.getAttribute("name");
				String parent = skillElement.getAttribute("parent");

				skill.setRoot(root);
				skill.setId(id);
				skill.setValue(sname, value);
				skill.setPanel(panelId);

				NodeList labels = skillElement.getElementsByTagName("label");
				NodeList types = skillElement.getElementsByTagName("type");
				NodeList desc = skillElement.getElementsByTagName("desc");

				for (int labelIndex = 0; labelIndex < labels.getLength(); labelIndex++) {
					Element label = (Element) labels.item(labelIndex);
					String lang = label.getAttribute("language");
					skill.addLabel(lang, label.getTextContent());
				}

				for (int textIndex = 0; textIndex < desc.getLength(); textIndex++) {
					Element text = (Element) desc.item(textIndex);
					String lang = text.getAttribute("language");
					skill.addText(lang, text.getTextContent());
				}

				if (types != null && types.getLength() > 0) {
					for (int textIndex = 0; textIndex < types.getLength(); textIndex++) {
						Element text = (Element) types.item(textIndex);
						String lang = text.getAttribute("language");
						skill.addType(lang, text.getTextContent());
					}
				}

				// Rejects a duplicate id before the skill is linked anywhere, so the tree never
				// holds two skills with one id.
				if (tree.getSkill(skill.getId()) != null) {
					throw new RuntimeException("A skill with the id " + skill.getId() + " already exists in the tree!");
				}

				// An empty parent attribute means the skill has no parent.
				if (parent != null && !parent.isEmpty()) {
					// The parent is looked up in the tree, so it must already have been added
					// there by an earlier skill element.
					Skill parentSkill = tree.getSkill(Integer.parseInt(parent));
					// A child must sit on the same panel as its parent.
					if (parentSkill.getPanel() != panelId) {
						throw new RuntimeException("Panel mix!");
					}
					parentSkill.addChild(skill);
				}

				// Root skills are registered per panel, in addition to any parent link made above.
				if (skill.isRoot()) {
					tree.addRootSkill(panelId, skill);
				}
			}
		}
	}
}
