/*
 * Builds and drives the character screen: a fixed, centred window holding a tabbed skill tree, a
 * description panel with a learn button, the player statistics panel and a close cross. Each tab
 * owns a Group of skill views created by the recursive drawTree, and the window's draw override
 * shows only the group of the tab that SkillTreeTabs reports as selected. Clicks on skill views
 * come back through showSkill and learnSkill, which refresh the points, the statistics and the
 * highlight levels set by highlightSkills. The close cross only sets a flag that the owner polls
 * through isCloseRequested, and process forwards to every skill view.
 */
package com.threed.jpct.games.rpg.ui.character;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.games.gui.Button;
import com.threed.jpct.games.gui.GUIAdapter;
import com.threed.jpct.games.gui.GUIComponent;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.gui.Image;
import com.threed.jpct.games.gui.Label;
import com.threed.jpct.games.gui.Window;
import com.threed.jpct.games.gui.glfont.FontProvider;
import com.threed.jpct.games.gui.glfont.GLFont;
import com.threed.jpct.games.rpg.ManagerProvider;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.character.Skill;
import com.threed.jpct.games.rpg.character.SkillTree;
import com.threed.jpct.games.rpg.lang.LangTranslator;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.ui.inventory.InventoryConfig;
import com.threed.jpct.games.rpg.ui.inventory.InventoryTextures;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CharacterWindow {

	private static GLFont smallFont = ManagerProvider.getManager(
			FontProvider.class).getFont(10, false);

	private static GLFont smallFontStrong = ManagerProvider.getManager(
			FontProvider.class).getFont(10, true);

	private static GLFont largeFontStrong = ManagerProvider.getManager(
			FontProvider.class).getFont(14, true);

	private SoundManager soundManager = null;
	private Player player = null;

	private Window window = null;
	private SkillTreeTabs tabs = null;
	private Group[] skillGrids = null;
	private Image gridImg = null;
	private Image closer = null;
	private Image paper = null;
	private Label skillName = null;
	private Label skillText = null;
	private Label skillPoints = null;
	private Label skillPointsValue = null;
	private int selectedTab = 0;
	private boolean closeRequested = false;
	private SkillTree skillTree = null;
	private CharacterStats stats = null;

	/**
	 * Edge length of a skill cell before scaling; the spacing and row heights in drawTree are
	 * multiples of it.
	 */
	private int size = 42;
	private List<SkillView> skillViews = new ArrayList<SkillView>();
	private Button learnSkill = null;

	public CharacterWindow(Player player, SkillTree skillTree, SoundManager sfx,
			int screenX, int screenY) {
		soundManager = sfx;
		this.player = player;
		this.skillTree = skillTree;
		init(screenX, screenY);
	}

	public void process() {
		int num = skillViews.size();
		for (int i = 0; i < num; i++) {
			SkillView sv = skillViews.get(i);
			if (sv != null) {
				sv.process();
			}
		}
	}

	/**
	 * On both show and hide, the description is cleared and the combined skills are recomputed. On
	 * show, closeRequested is reset so that a cross click made before hiding does not close the
	 * window at once, and the cross is brought to the front.
	 */
	public void setVisible(boolean visible) {
		window.setVisible(visible);
		showSkill(null);
		player.getAttributes().updateCombinedSkills();
		if (visible) {
			stats.updateValues();
			highlightSkills();
			skillPointsValue.setLabel(player.getAttributes().getSkillPoints());
			closeRequested = false;
			closer.moveToFront();
		}
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * One-shot: returns true once per cross click, and only while the window is visible, clearing
	 * the flag as it does so.
	 */
	public boolean isCloseRequested() {
		if (window.isVisible() && closeRequested) {
			closeRequested = false;
			return true;
		}
		return false;
	}

	/**
	 * Spends one skill point per call. The description is cleared afterwards, which also hides the
	 * learn button until another skill is chosen.
	 */
	public void learnSkill(Skill skill) {
		player.getAttributes().addSkill(skill);
		player.getAttributes().useSkillPoint();
		skillPointsValue.setLabel(player.getAttributes().getSkillPoints());
		stats.updateValues();
		highlightSkills();
		showSkill(null);
	}

	/**
	 * A null view clears the description and hides the learn button. Otherwise the button is shown
	 * only when the player has points left, has not learned the skill, and the skill either has no
	 * parent or has a learned parent; with 1 point and a learned parent, for example, the button
	 * appears and is linked to this view. All highlights are then recomputed before the chosen
	 * view gets level 3, so only one view shows as selected.
	 */
	public void showSkill(SkillView sv) {
		if (sv == null) {
			skillName.setLabel("");
			skillText.setLabel("");
			learnSkill.setVisible(false);
			return;
		}

		final Skill sk = sv.getSkill();
		skillName.setLabel(sk.getLabel());
		skillText.setLabel(sk.getText());
		Set<Skill> learnedSkills = skillTree.getPlayerSkills(player);

		if (player.getAttributes().getSkillPoints() <= 0) {
			learnSkill.setVisible(false);
		} else if (learnedSkills.contains(sk)) {
			learnSkill.setVisible(false);
		} else if (sk.getParent() == null
				|| learnedSkills.contains(sk.getParent())) {
			learnSkill.setVisible(true);
			sv.link(learnSkill);
		} else {
			learnSkill.setVisible(false);
		}

		highlightSkills();
		sv.setHighlight(3);
	}

	private int scale(int i) {
		return (int) (InventoryConfig.scale * i);
	}

	private void init(int screenX, int screenY) {
		int top = scale(45);
		window = new Window(CharacterTextures.SCREEN_BACK, 0, 0, screenX,
				screenY) {

			// Runs on every draw: it hides the previous tab's group, reads the current selection
			// from the tabs and shows the new group, so the tab buttons need no link to the grids.
			// A tab change also clears the description.
			public void draw(FrameBuffer buffer) {
				skillGrids[selectedTab].setVisible(false);
				int old = selectedTab;
				selectedTab = tabs.getSelected();
				if (old != selectedTab) {
					showSkill(null);
				}
				skillGrids[selectedTab].setVisible(true);
				super.draw(buffer);
			}

		};
		window.setFixed(true);
		window.center();
		window.setVisible(true);

		gridImg = new Image(10, top, scale(500), scale(316), 0, 0, 256, 256,
				CharacterTextures.SKILL_TREE);
		gridImg.setTransparency(255);
		window.add(gridImg);

		int ypos = scale(364);

		paper = new Image(10, ypos, scale(360), scale(110), 0, 0, 256, 256,
				InventoryTextures.PAPER);
		window.add(paper);
		paper.setTransparency(255);

		skillName = new Label(10, 10);
		skillName.setColor(RGBColor.BLACK);
		skillName.setFont(smallFontStrong);
		paper.add(skillName);

		skillText = new Label(10, 30, scale(330));
		skillText.setColor(RGBColor.BLACK);
		skillText.setFont(smallFont);
		paper.add(skillText);

		learnSkill = new Button(240, 65, 100, 35);
		learnSkill.setLabel(LangTranslator.translate("learn"));
		learnSkill.setImage(CharacterTextures.BUTTON);
		paper.add(learnSkill);
		learnSkill.setVisible(false);

		// Tab buttons above the skill grid
		tabs = new SkillTreeTabs(gridImg, 0, scale(23), scale(-40), LangTranslator.translate("body"),
				LangTranslator.translate("melee"), LangTranslator.translate("bow"), LangTranslator.translate("alchemy"),
				LangTranslator.translate("skills"));

		// Create skill trees
		int num = tabs.getTabCount();
		// One Group per tab, each laid out on a grid of the scaled cell size; only the preselected
		// tab's group starts out visible.
		skillGrids = new Group[num];
		for (int i = 0; i < num; i++) {
			Group g = new Group(scale(14), scale(22), scale(485), scale(294));
			g.setGrid(scale(size), scale(size));
			gridImg.add(g);
			skillGrids[i] = g;

			if (i == selectedTab) {
				g.setVisible(true);
			} else {
				g.setVisible(false);
			}
			int y = 0;
			// Each top-level skill starts a row. The row holds a tree-part image 2.8 cells wide
			// (117 pixels at size 42) with the skill type label on it, and the skill's tree is
			// drawn to the right of that image.
			for (Skill sk : skillTree.getSkills(i)) {
				Image skill = new Image(0, y, (int) (size * 2.8f), size, 2, 2,
						60, 60, CharacterTextures.TREE_PARTS);
				skill.setTransparency(255);
				skillGrids[i].add(skill);
				Label type = new Label(5, y + 2);
				type.setLabel(sk.getType());
				skillGrids[i].add(type);
				// drawTree may enlarge the row height
				int[] height = new int[] { (int) (size + size / 3.5f) };
				drawTree(sk, skillGrids[i], (int) (size * 2.8f), y, height);
				y += height[0];
			}
			skillGrids[i].revert();
		}

		// Runs only after every grid is filled, so each view is moved to the front once all row
		// images and labels exist.
		for (SkillView sv : skillViews) {
			sv.moveToFront();
		}

		skillPoints = new Label(20, 290);
		skillPoints.setLabel(LangTranslator.translate("skill_points"));
		skillPoints.setColor(new RGBColor(255, 230, 120));
		skillPoints.setFont(largeFontStrong);

		skillPointsValue = new Label(100, 290, 30);
		skillPointsValue.setColor(new RGBColor(255, 230, 120));
		skillPointsValue.setFont(largeFontStrong);
		skillPointsValue.setAlignRight(true);
		skillPointsValue.setLabel(player.getAttributes().getSkillPoints());

		gridImg.add(skillPoints);
		gridImg.add(skillPointsValue);

		// The statistics panel shares the skill tree's scaled top offset.
		stats = new CharacterStats(window, player, top);

		closer = new Image(760, 5, 35, 35, InventoryTextures.CROSS);
		window.add(closer);
		closer.setTransparency(255);

		highlightSkills();
		addListeners();
	}

	/**
	 * Level 2 marks learned skills and level 1 skills that can be learned now. Level 0 marks
	 * skills that cannot be learned now, because no points remain or the parent is unlearned.
	 * showSkill adds level 3 for the selected view.
	 */
	private void highlightSkills() {
		Set<Skill> learned = skillTree.getPlayerSkills(player);
		for (SkillView sv : skillViews) {
			if (learned.contains(sv.getSkill())) {
				sv.setHighlight(2);
			} else {
				Skill parent = sv.getSkill().getParent();
				if (player.getAttributes().getSkillPoints() <= 0
						|| (parent != null && !learned.contains(parent))) {
					sv.setHighlight(0);
				} else {
					sv.setHighlight(1);
				}
			}
		}
	}

	/**
	 * Each child is placed 2.5 cells to the right of its parent (105 pixels at size 42), and
	 * siblings step down 1.5 cells (63 pixels). heightAry is shared by the whole recursion, so any
	 * skill in the row with a second child raises the row height to 2.8 cells (117 pixels), which
	 * the caller then adds to y.
	 */
	private void drawTree(Skill s, Group panel, int x, int y, int[] heightAry) {
		SkillView sv = new SkillView(s, panel, this, x, y);
		skillViews.add(sv);

		List<Skill> childs = s.getChildren();
		for (int i = 0; i < childs.size(); i++) {
			Skill child = childs.get(i);

			int width = (int) (size * 2.5f);
			drawTree(child, panel, x + width, y, heightAry);

			y = (int) (y + (float) size * 1.5f);
			if (i == 1) {
				heightAry[0] = (int) (size * 2.8f);
			}

		}

	}

	/**
	 * The cross only sets the flag; closing is left to whoever polls isCloseRequested.
	 */
	private void addListeners() {
		closer.setListener(new GUIAdapter() {

			@Override
			public void mouseClicked(GUIComponent comp, int x, int y,
					String button) {
				closeRequested = true;
			}

		});
	}

}
