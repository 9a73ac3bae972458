/*
 * Draws one skill as a square icon inside its own group, with connector images from the TREE_PARTS
 * atlas reaching left toward the parent skill, and adds the group to the given parent component.
 * The icon's tint shows a highlight level set through setHighlight; at level 1, process must be
 * called every frame to make the tint pulse. Clicks go to a SkillListener that refers back to this
 * view, and link lets another button share that listener.
 */
package com.threed.jpct.games.rpg.ui.character;

import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.rpg.ContentManager;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.character.Skill;

import java.util.List;

public class SkillView {

	private static RGBColor dark = new RGBColor(20, 20, 20);
	private static RGBColor medium = new RGBColor(100, 100, 100);
	private static RGBColor highlight = new RGBColor(255, 50, 50);
	private static RGBColor light = new RGBColor(255, 255, 255);

	private static int size = 42;

	private Skill skill = null;
	private Group group = null;
	private Image skillButton = null;

	public SkillView(Skill s, GUIComponent parent, CharacterWindow cw, int x, int y) {

		// hasPartner becomes true only when some sibling comes before s in the parent's child
		// list, because the loop stops at s. The first child therefore gets a straight line, and
		// later children get a branch piece plus a short line.
		Skill parent1 = s.getParent();
		boolean hasPartner = false;
		skill = s;
		if (parent1 != null) {
			List<Skill> children = parent1.getChildren();
			if (children != null) {
				for (Skill sk : children) {
					if (sk != s) {
						hasPartner = true;
					} else {
						break;
					}
				}
			}
		}

		group = new Group(x, y, size, size);
		if (hasPartner) {
			Image tree = new Image(-size - size / 2, -size, size, (int) (1.5f * size) + 3, 66,
					2, 60, 60, CharacterTextures.TREE_PARTS);
			tree.setTransparency(255);
			group.add(tree);
			Image line = new Image(-size - 2, 0, size + 2, size, 2, 2, 60, 60,
					CharacterTextures.TREE_PARTS);
			line.setTransparency(255);
			group.add(line);
		} else {
			if (parent1 != null) {
				int howMuch = (int) (size * 1.5f);
				Image line = new Image(-howMuch, 0, howMuch + 2, size, 2, 2, 60, 60,
						CharacterTextures.TREE_PARTS);
				line.setTransparency(255);
				group.add(line);
			}
		}

		// Icons sit eight per row below the atlas's first 64-pixel row; id 11 gives column 3 and
		// row 1, so the source offset is (192, 128).
		int id = s.getId();
		int xi = id % 8;
		int yi = id / 8;

		skillButton = new Image(0, 0, size, size, xi * 64, (yi + 1) * 64, 64, 64,
				CharacterTextures.TREE_PARTS);
		group.add(skillButton);
		skillButton.setAdditionalColor(dark);
		skillButton.setListener(new SkillListener(cw, this));

		parent.add(group);
	}

	private int lightMode = 0;

	public void process() {
		if (lightMode == 1) {
			// The value swings between 60 and 200, with a period of about 2.5 seconds.
			int a = (int) ((Math.sin(System.currentTimeMillis() / 400d) + 1d) * 70d + 60d);
			skillButton.setAdditionalColor(ManagerProvider.getManager(ContentManager.class)
					.getColor(medium, a));
		}
	}

	/**
	 * Levels 0 to 3 pick the dark, medium, light or red tint. Any other value leaves the tint
	 * unchanged but is still stored, and only level 1 makes process pulse.
	 */
	public void setHighlight(int i) {
		switch (i) {
		case 0:
			skillButton.setAdditionalColor(dark);
			break;
		case 1:
			skillButton.setAdditionalColor(medium);
			break;
		case 2:
			skillButton.setAdditionalColor(light);
			break;
		case 3:
			skillButton.setAdditionalColor(highlight);
			break;
		}
		lightMode = i;
	}

	public void link(Button b) {
		b.setListener(skillButton.getListener());
	}

	public Skill getSkill() {
		return skill;
	}

	/**
	 * This compares by id, so a different Skill instance with the same id matches.
	 */
	public boolean isSkill(Skill s) {
		return s.getId() == skill.getId();
	}

	public void moveToFront() {
		skillButton.moveToFront(true);
	}

}
