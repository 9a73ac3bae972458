/*
 * Turns selected flasks and ingredients into mixed potions. mix() expands stacks into single
 * clones with split() and sorts the ingredients by id. For each flask it then builds a MixedItem
 * whose attributes start at a 500 duration, gather per-ingredient effects through addEffect(), are
 * scaled by applyIntelligence() and applySkills(), and are cut by penalty rules.
 * countIngredients() feeds capped counts to both effects and penalties, and evaluate() picks the
 * result's colour id from its strongest bonus.
 */
package com.threed.jpct.games.rpg.alchemy;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.character.Skill;
import com.threed.jpct.games.rpg.dialog.Tome;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemAttributes;
import com.threed.jpct.games.rpg.entities.MixedItem;
import com.threed.jpct.games.rpg.sound.SoundManager;
import com.threed.jpct.games.rpg.util.IntegerC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Mixer {

	private final static int BLUE = 83;
	private final static int FLASK_ID = 81;
	private final static int GREEN = 84;
	private final static int PURPLE = 86;
	private final static int RED = 82;
	private final static int YELLOW = 85;
	
	public static boolean isFlask(Item item) {
		return item.getId() == FLASK_ID;
	}
	
	public static List<MixedItem> mix(List<Item>setA, List<Item> setB, Player player) {
		List<MixedItem> result = new ArrayList<MixedItem>();
		
		Logger.log("Mixing potions!");
		
		// The sizes are checked before split(), so they count stacks, not single items: one stack
		// of two ingredients already fails here, and the caller gets null rather than an empty
		// list.
		if (setB.size() < 2 || setA.size() == 0) {
			Logger.log("Nothing to mix!");
			return null;
		}
		
		setA = split(setA);
		setB = split(setB);		

		// Sorting by id puts identical ingredients next to each other, which the loop counter
		// below relies on.
		Collections.sort(setB, new Comparator<Item> () {

			@Override
			public int compare(Item object1, Item object2) {
				return object1.getId() - object2.getId();
			}
		
		});
		
		// ingre keeps the full ingredient list for countIngredients(), because it.remove() empties
		// setB while mixing.
		List<Item>ingre = new ArrayList<Item>(setB);
		// counts is shared by all flasks in this call, so an ingredient's getMax() limit applies
		// to the whole mix.
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		
		for (Item flask:setA) {
			MixedItem item = new MixedItem(-1, 2);
			item.setOffset(flask.getOffset());
			item.addPart(flask);
			
			ItemAttributes attr =  new ItemAttributes();
			attr.setDuration(500);
			item.setAttributes(attr);
			
			// Each ingredient is removed once used, so the first flask takes all of setB; later
			// flasks find it empty, keep loop at 0 and are not added to the result.
			Iterator<Item> it = setB.iterator();
			Item lastIngredient = null;
			
			int loop = 0;
			
			while (it.hasNext()) {
				Item ite = it.next();	
				
				// loop grows whenever an ingredient differs from the one before it; with the
				// sorted list, loop > 1 needs two different ingredients.
				if (!ite.equalsIncludingSales(lastIngredient)) {
					loop++;
				}
				
				Integer id = IntegerC.valueOf(ite.getId());
				
				Integer v = counts.get(id);
				if (v == null) {
					v = 0;
				}
				v++;
				counts.put(id, v);
				// Copies beyond getMax() add no effect but are still recorded in the Tome and kept
				// as parts.
				if (v <= ite.getMax()) {
					addEffect(attr, ite, player, ingre);
				}
				else {
					Logger.log("Ingredient "+ite+" has been used "+v+" times, ignoring any further!");
				}
				Tome.addKnownItem(ite);			
				item.addPart(ite);
				it.remove();				
				lastIngredient = ite;
			}
			
			applyIntelligence(attr, player);
			applySkills(attr, player);
			
			// Penalties run after scaling and look at the whole list: any 1006 halves the
			// duration, any 1003 cancels strength, any 1004 or 1005 cancels constitution.
			if (countIngredients(ingre, 1006) > 0) {
				attr.setDuration(attr.getDuration()/2);
			}
			
			if (countIngredients(ingre, 1003) > 0) {
				attr.setStrengthBonus(0);
			}
			
			if (countIngredients(ingre, 1004) > 0 || countIngredients(ingre, 1005) > 0) {
				attr.setConstitutionBonus(0);
			}

			if (loop > 1) {
				//It's ok to add only if mix is good enough
				item.setId(evaluate(item));
				result.add(item);
			}
			
			Logger.log("Mixed: "+attr);
		}
			
		return result;
	}
	
	public static void success(SoundManager sound) {
		sound.play(24, 0.5f, false);	
	}
	
	public static void failure(SoundManager sound) {
		sound.play(13, 0.5f, false);		
	}
	
	private static void addEffect(ItemAttributes attr, Item item, Player player, List<Item> ingre) {
		int id = item.getId();
		Logger.log("Adding effect for ingredient "+item);
		if (id == 1008) {
			attr.setDuration(attr.getDuration()+250);
		}
		if (id == 1007) {
			// A 1007 with two 1001 in the list (both within their max) adds 2*2+10 = 14 health.
			int bonus = countIngredients(ingre, 1001)*2+10;
			attr.setHealthBonus(attr.getHealthBonus()+bonus);
		}
		if (id == 1002) {
			// Math.min(1, ...) turns the 1006 count into a flag, so the bonus is 4 when any 1006
			// is present, else 2.
			int bonus = Math.min(1, countIngredients(ingre, 1006))*2+2;
			attr.setConstitutionBonus(attr.getConstitutionBonus()+bonus);
		}
		if (id == 1003) {
			int bonus = Math.min(1, countIngredients(ingre, 1006))*2+2;
			attr.setSpeedBonus(attr.getSpeedBonus()+bonus);
		}
		if (id == 1004) {
			int bonus = Math.min(1, countIngredients(ingre, 1006))*2+2;
			attr.setStrengthBonus(attr.getStrengthBonus()+bonus);
		}
		if (id == 1005) {
			int bonus = Math.min(1, countIngredients(ingre, 1006))*2+2;
			attr.setDexterityBonus(attr.getDexterityBonus()+bonus);
		}
		Logger.log("Effect result: "+attr);
	}
	
	private static int countIngredients(List<Item> ingre, int id) {
		int result = 0;
		
		for (Item item:ingre) {
			// Stops counting at the item's getMax(): with max 2, three matching items give 2.
			if (item.getId() == id && result < item.getMax()) {
				result ++;
			}
		}
		
		return result;
	}
	
	private static void applyIntelligence(ItemAttributes attr, Player player) {
		long duration = attr.getDuration();
		// Each intelligence point adds 2% of the duration: 500 with intelligence 10 becomes 600;
		// the compound assignment truncates back to long.
		duration += duration*player.getAttributes().getIntelligence()/50f;				
		attr.setDuration(duration);
	}
	
	private static void applySkills(ItemAttributes attr, Player player) {
		Skill skill = player.getAttributes().getCombinedSkills();
		
		// Skill values act as percentages added and truncated, e.g. health 12 with effect 25 gains
		// (int)3.0 = 3.
		attr.setDuration(attr.getDuration()+(int)((attr.getDuration()*skill.getDuration())/100f));
		attr.setHealthBonus(attr.getHealthBonus()+(int)((attr.getHealthBonus()*skill.getEffect())/100f));
		attr.setStrengthBonus(attr.getStrengthBonus()+(int)((attr.getStrengthBonus()*skill.getEffect())/100f));
		attr.setSpeedBonus(attr.getSpeedBonus()+(int)((attr.getSpeedBonus()*skill.getEffect())/100f));
		attr.setDexterityBonus(attr.getDexterityBonus()+(int)((attr.getDexterityBonus()*skill.getEffect())/100f));
		attr.setConstitutionBonus(attr.getConstitutionBonus()+(int)((attr.getConstitutionBonus()*skill.getEffect())/100f));
		
	}
	
	private static List<Item> split(List<Item> set) {		
		List<Item> result = new ArrayList<Item>();
		
		for (Item item:set) {
			for (int i = 0; i < item.getCount(); i++) {
				// A stack with count 0 contributes nothing, and the input list is left unchanged.
				result.add(item.cloneItem());
			}
		}
		
		return result;
	}
	
	private static int evaluate(Item item) {
		ItemAttributes attr = item.getAttributes();
		
		int highest = Math.max(attr.getHealthBonus(), Math.max(attr.getSpeedBonus(), Math.max(attr.getStrengthBonus(), Math.max(attr.getDexterityBonus(), attr.getConstitutionBonus()))));
		
		// Ties go to the first match in the order health, speed, strength, dexterity,
		// constitution, so a mix with every bonus at 0 becomes RED.
		if (highest == attr.getHealthBonus()) return RED;
		else if (highest == attr.getSpeedBonus()) return GREEN;
		else if (highest == attr.getStrengthBonus()) return BLUE;
		else if (highest == attr.getDexterityBonus()) return YELLOW;
		else if (highest == attr.getConstitutionBonus()) return PURPLE;
		
		return 0;
	}
	
}
