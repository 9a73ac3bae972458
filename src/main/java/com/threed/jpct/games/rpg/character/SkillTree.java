/*
 * Holds skill trees grouped by panel id, each panel mapping to an ordered list of root skills
 * whose descendants are reached through getChildren. getSkill searches every tree depth-first by
 * id. getPlayerSkills expands a player's skills upward through getParent into one reused set.
 * toString prints each panel's trees, indented by depth.
 */
package com.threed.jpct.games.rpg.character;

import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.util.IntegerC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SkillTree {

	/**
	 * A panel's list is created when its first root is added.
	 */
	private Map<Integer, List<Skill>> panel2roots = new HashMap<Integer, List<Skill>>();

	/**
	 * Reused by getPlayerSkills: each call clears, refills and returns this same set, so an
	 * earlier result changes on the next call.
	 */
	private Set<Skill> skills = new HashSet<Skill>();

	public void addRootSkill(int panelId, Skill root) {
		List<Skill> rootSkills = panel2roots.get(IntegerC.valueOf(panelId));
		if (rootSkills == null) {
			rootSkills = new ArrayList<Skill>();
			panel2roots.put(IntegerC.valueOf(panelId), rootSkills);
		}
		rootSkills.add(root);
	}

	/**
	 * Returns the stored list itself, or null for a panel that has no roots.
	 */
	public List<Skill> getSkills(int panel) {
		return panel2roots.get(IntegerC.valueOf(panel));
	}

	public Set<Skill> getPlayerSkills(Player player) {
		skills.clear();

		List<Skill> player_skills = player.getAttributes().getSkills();
		for (int i = 0; i < player_skills.size(); i++) {
			Skill skill = player_skills.get(i);
			// Walks from the skill up to its root. The set drops repeats, so if skills B and C
			// share parent A, A is stored once.
			while (skill != null) {
				skills.add(skill);
				skill = skill.getParent();
			}
		}
		return skills;
	}

	/**
	 * Panels are visited in HashMap order and roots in insertion order. The first id match wins,
	 * and null means no match.
	 */
	public Skill getSkill(int id) {
		for (List<Skill> roots : panel2roots.values()) {
			Iterator<Skill> it = roots.iterator();
			while (it.hasNext()) {
				Skill root = it.next();
				if (root.getId() == id) {
					return root;
				} else {
					Skill result = getChild(root, id);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}
	
	private Skill getChild(Skill parent, int id) {
		if (parent.getChildren().size() == 0) {
			return null;
		} else {			
			Iterator<Skill> it = parent.getChildren().iterator();
			while (it.hasNext()) {
				Skill child = it.next();
				if (child.getId() == id) {
					return child;					
				} else {
					Skill child_child = getChild(child, id);
					if (child_child != null) {
						return child_child;
					}
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		// Looks panels up by the numbers 0 to size-1, so it expects the panel ids to be exactly
		// those numbers.
		for (int i = 0; i < panel2roots.size(); i++) {
			out.append("Panel ");
			out.append(i);
			out.append("\n");
			List<Skill> roots = panel2roots.get(i);
			for (Skill r: roots) {
				collect(out, r, 1);
			}
		}
		return out.toString();
	}
	
	/**
	 * Example: a child of a root is printed at level 2, as two tabs, then id/label.
	 */
	private void collect(StringBuilder out, Skill node, int level) {
		for (int i = 0; i < level; i++) {
			out.append("\t");
		}
		out.append(node.getId());
		out.append("/");
		out.append(node.getLabel());
		out.append("\n");
		for (Skill child:node.getChildren()) {
			collect(out, child, level+1);
		}
	}

}
