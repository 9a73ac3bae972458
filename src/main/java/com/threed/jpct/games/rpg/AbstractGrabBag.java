/*
 * Loads a shared bag texture and bag view template once, when the class loads, then creates,
 * fills, removes and restores the Bag entities held in the inherited entity list. drop builds one
 * bag offset from the player that holds a given item. fillBags hands item data, in order, to the
 * bags already placed for the level's entity source. process removes a bag once a COLLECTED
 * broadcast names it, and restore hides and clears the current bags before adding the restored
 * ones.
 */
package com.threed.jpct.games.rpg;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Logger;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.games.rpg.entities.Bag;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemData;
import com.threed.jpct.games.rpg.event.BroadcastEvent;
import com.threed.jpct.games.rpg.event.BroadcastReceiver;
import com.threed.jpct.games.rpg.inventory.ItemBlueprints;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistableList;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;
import com.threed.jpct.games.rpg.util.FastList;
import com.threed.jpct.games.rpg.util.Point;
import com.threed.jpct.games.rpg.util.Randomizer;
import com.threed.jpct.games.rpg.views.BagView;

import java.util.List;

/**
 * Manages the bags that hold dropped or placed items.
 */
public abstract class AbstractGrabBag extends ComplexViewFactory<Bag, BagView>
		implements BroadcastReceiver, Persistable {

	static {
		TextureManager tm = TextureManager.getInstance();
		ContentManager cm = ManagerProvider.getManager(ContentManager.class);
		tm.addTexture("bag", cm.readTexture("bag.jpg"));

		BagView bv = new BagView(cm.readViewObject("bag.obj", 0.4f, -1.5707964f));
		bv.setTexture("bag");
		bv.compile();

		bv.build();
		put("bag", bv);
	}

	/**
	 * Scratch vectors shared by drop; each call overwrites them, so their values carry no meaning
	 * between calls.
	 */
	private SimpleVector tmp = new SimpleVector();
	private SimpleVector tmp2 = new SimpleVector();
	private SimpleVector tmp3 = new SimpleVector();

	public void drop(Player player, Level level, FrameBuffer fb, Camera cam,
			int x, int y, Item item) {
		// Figure out where to drop this item...
		Interact2D.reproject2D3DWS(cam, fb, x, y, tmp3);
		Bag bag = new Bag();

		bag.setSource(level.getEntitySource());
		SimpleVector pos = player.getPosition();

		// Place the bag in front of and beside the player, not at the
		// player's feet
		tmp = player.getRotation().getZAxis(tmp);
		// The bag lands at pos + 60·Z + 30·X, raised 30 on y. With pos (0,0,0), Z (0,0,1) and X
		// (1,0,0), this gives (30,30,60).
		tmp2 = player.getRotation().getXAxis(tmp2);
		tmp.scalarMul(60);
		tmp2.scalarMul(30);
		tmp2.add(tmp);
		tmp2.add(pos);
		tmp2.y += 30;

		bag.setPosition(tmp2);

		// tmp3 holds the direction reprojected from screen point (x,y), and its rotation matrix
		// orients the bag.
		tmp3.getRotationMatrix(bag.getRotation());
		bag.getViewRotation().setTo(bag.getRotation());
		// The view gets a random roll about the bag's Z axis of (r − 0.3)·1.3 radians, which is
		// −0.39 for r = 0 and 0.91 for r = 1.
		bag.getViewRotation().rotateAxis(bag.getRotation().getZAxis(tmp),
				(Randomizer.getRealRandom() - 0.3f) * 1.3f);
		bag.addItem(item);

		addEntity(bag);
	}

	@Override
	public void process(BroadcastEvent event, Player player) {
		if (event.getType() == BroadcastEvent.COLLECTED) {
			if (event.getEntity() != null
					&& event.getEntity() instanceof Bag) {
				removeEntity((Bag) event.getEntity());
			}
		}
	}

	/**
	 * Puts items defined in datas in the currently prepared bags.
	 */
	public void fillBags(Level level, ItemData[][] datas) {
		int source = level.getEntitySource();
		FastList<Bag> bags = getEntities();
		int sz = bags.size();
		int pos = 0;

		for (int i = 0; i < sz; i++) {
			Bag bag = bags.get(i);
			// Bags of other sources are skipped without advancing pos, so datas[k] goes to the
			// k-th bag of this source. datas therefore needs at least that many entries, or
			// indexing throws.
			if (bag.getSource() == source) {

				if (source == 1) {
					// Move up a bit
					bag.translate(0, -3.5f, 0);
				}

				bag.setBlocked(true);
				ItemData[] data = datas[pos];

				// A null entry leaves its bag empty, but the bag still uses up one index.
				if (data != null) {
					if (data.length > 1) {
						throw new RuntimeException(
								"Only one item allowed per bag!");
					}
					for (ItemData d : data) {
						Item item = ItemBlueprints.getItem(d.id, d.subId);
						item.modify(d.modifier);
						// Only gold keeps its count
						item.setCount((d.id == 55) ? d.count : 1);
						bag.addItem(item);
						// Items with id 55 also add their count to the level's gold total, so a
						// level total counts every filled gold bag.
						if (item.getId() == 55) {
							level.addTotalGold(d.count);
						}
					}
				}
				pos++;
			}
		}
		Logger.log("Filled " + pos + " bags!");
	}

	@Override
	public void persist(PersistorStream out) throws Exception {
		// Nothing to do
	}

	@Override
	public void restore(RestorerStream in, PersistenceContext context)
			throws Exception {
		in.skipName();

		FastList<Bag> bags = getEntities();
		int sz = bags.size();

		Logger.log("Hiding " + sz + " bags...!");

		for (int i = 0; i < sz; i++) {
			context.getViewManager().hide(bags.get(i));
		}
		// The old bags are hidden first, so their views do not stay on screen once the list is
		// cleared.
		bags.clear();

		Logger.log("Updating bags...");
		PersistableList<Bag> ebags = (PersistableList<Bag>) Restorer
				.restoreNext(in, context);

		// A null or empty restored list leaves the game with no bags.
		if (ebags != null && ebags.size() > 0) {
			for (Persistable perst : ebags) {
				bags.add((Bag) perst);
			}
		}
	}

	@Override
	public List<Persistable> getPersistableChildren() {
		// The bags are saved as persistable children, which is why persist itself writes nothing.
		return PersistableFactory.getPersistableList(getEntities().asList());
	}

	public abstract void placeBags(Placer placer, String group, Point[] points,
			int source, boolean visible);

}
