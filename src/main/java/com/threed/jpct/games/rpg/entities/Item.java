/*
 * Inventory item identified by type and id, with a count, a limit, a view offset, a sale flag, a
 * base price and optional attributes. cloneItem copies everything except the count, and
 * cloneItemWithCount copies the count too. Equality ignores count and offset but checks price and
 * the sale flag. Prices shift with the player's trade skill and intelligence. persist and restore
 * handle the plain fields in one fixed order.
 */
package com.threed.jpct.games.rpg.entities;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.Player;
import com.threed.jpct.games.rpg.character.Attributes;
import com.threed.jpct.games.rpg.persistence.Persistable;
import com.threed.jpct.games.rpg.persistence.PersistableFactory;
import com.threed.jpct.games.rpg.persistence.PersistenceContext;
import com.threed.jpct.games.rpg.persistence.PersistorStream;
import com.threed.jpct.games.rpg.persistence.Restorer;
import com.threed.jpct.games.rpg.persistence.RestorerStream;

import java.util.List;

public class Item implements Persistable {
	private int type = 0;
	private int id = 0;
	private int cnt = 1;
	private int max = -1; // -1 = unlimited
	
	/**
	 * The item's view-offset (texture id in inventory; not important for any
	 * game-logic calculations)
	 * 
	 * Offset + Id are used for sorting the inventory.
	 */
	private int offset = 0;
	
	private boolean forSale = false;
	private int price = 100;
	private ItemAttributes attributes = null;
	
	private boolean restockable = false;
	private boolean modifiable = false;
	
	/**
	 * Taken from System.identityHashCode at construction; it is neither copied nor persisted, so
	 * clones and restored items get their own.
	 */
	private Integer uniqueInstanceId;
	
	public Item() {
		uniqueInstanceId = System.identityHashCode(Item.this);
	}
	
	public Item(int id, int type) {
		this();
		setId(id);
		setType(type);
	}

	/**
	 * The count stays at the constructor's 1, and attributes go through cloneAttributes, so the
	 * clone holds its own attribute object.
	 */
	public Item cloneItem() {
		Item clone = new Item(getId(), getType());
		
		clone.setOffset(getOffset());
		clone.setForSale(isForSale());
		clone.setPrice(getPrice());
		clone.setMax(getMax());
		clone.setRestockable(isRestockable());
		clone.setModifiable(isModifiable());

		if (getAttributes() != null) {
			clone.setAttributes(getAttributes().cloneAttributes());
		}
		
		return clone;
	}

	public Item cloneItemWithCount() {
		Item clone = cloneItem();
		
		clone.setCount(getCount());
		
		return clone;
	}
	
	public Integer getUniqueInstanceId() {
		return uniqueInstanceId;
	}
	
	/**
	 * Only one value is raised: damage if it is positive, otherwise protection. A modifiable item
	 * must have attributes. Example: damage 40 with bonus 20 has a cap of 12, giving 52.
	 */
	public void modify(int bonus) {
		if (isModifiable()) {
			ItemAttributes attributes = getAttributes();
			if (attributes.getDamage() > 0) {
				int original = attributes.getDamage();
				attributes.setDamage(getModifiedValue(bonus, original));
				Logger.log("Modified item's (" + id + ") damage value from " + original + " to "
							+ attributes.getDamage());
			} else
			
			if (attributes.getProtection() > 0) {
				int original = attributes.getProtection();
				attributes.setProtection(getModifiedValue(bonus, original));
				Logger.log("Modified item's (" + id + ") protection value from " + original + " to "
						+ attributes.getProtection());
			}
		}
	}

	
	@Override
	public int hashCode() {
		// Consistent with equals, which requires the same type and id.
		return type + id;
	}

	@Override
	public boolean equals(Object other) {
		return equalsIncludingSales(other);
	}

	public boolean equalsIncludingSales(Object other) {
		if (other != null && other instanceof Item) {
			Item that = (Item) other;
			// The sale flag must also match, so an item marked for sale is not equal to an
			// otherwise identical one that is not.
			if (equalsIgnoreSales(other) && that.forSale == forSale) {
				return true;
			}
		}
		return false;
	}

	public boolean equalsIgnoreSales(Object other) {
		boolean eq = false;
		if (other != null && other instanceof Item) {
			Item that = (Item) other;
			eq = that.type == type && that.id == id && that.price == price;
			// If the argument carries the dummy attributes, the items match on type, id and price
			// alone; otherwise the non-null side's equals compares both.
			if (eq && (this.attributes != null || that.attributes != null)) {
				
				if (that.attributes == ItemAttributes.getDummyAttributes()) {
					return eq;
				}

				eq &= this.attributes != null ?	this.attributes.equals(that.attributes) :
												that.attributes.equals(this.attributes);
			}
		}
		return eq;
	}

	public boolean isRestockable() {
		return restockable;
	}

	public void setRestockable(boolean restockable) {
		this.restockable = restockable;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void addCount(int cnt) {
		this.cnt += cnt;
	}
	
	public void subCount(int cnt) {
		this.cnt -= cnt;
	}

	public int getCount() {
		return cnt;
	}

	public void setCount(int cnt) {
		this.cnt = cnt;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
	public int getViewId() {
		// Example: id 130 with offset 100 gives view id 30.
		return id - offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setForSale(boolean forSale) {
		this.forSale = forSale;
	}

	public boolean isForSale() {
		return forSale;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPrice() {
		return price;
	}

	public int getSum(Player player) {
		int price = getCombinedPrice(player);
		return price * cnt;
	}
	
	public int getSum(Player player, boolean sell) {
		int price = getCombinedPrice(player, sell);
		return price * cnt;
	}
	
	public int getCombinedPrice(Player player) {
		// Uses forSale as the sell flag.
		return getCombinedPrice(player, forSale);
	}

    public int getIdKey() {
        int id = getId();
        // A nonzero sub-id in the attributes is folded into the key via ItemData.getKey; otherwise
        // the plain id is the key.
        return getAttributes() != null ? (getAttributes().getSubId() != 0 ? ItemData.getKey(id, getAttributes().getSubId()) : id) : id;
    }

    public boolean isKey() {
		int id = getId();
		return (id == 87 || id == 92);
	}
    
    public boolean isQuestItem() {
        return type == 9;
    }


	public void setAttributes(ItemAttributes attributes) {
		this.attributes = attributes;
	}

	public ItemAttributes getAttributes() {
		return attributes;
	}

	// ****************************************************************************************
	// SERIALIZATION
	@Override
	public void persist(PersistorStream stream) throws Exception {
		// The write order must match restore exactly; modifiable and attributes are not written
		// here.
		stream.write(type);
		stream.write(id);
		stream.write(cnt);
		stream.write(offset);
		stream.write(forSale);
		stream.write(price);
		stream.write(max);
		stream.write(restockable);
		
	}

	@Override
	public void restore(RestorerStream stream, PersistenceContext context) throws Exception {
		type = stream.readInt();
		id = stream.readInt();
		cnt = stream.readInt();
		offset = stream.readInt();
		forSale = stream.readBoolean();
		price = stream.readInt();
		max = stream.readInt();
		restockable = stream.readBoolean();
		
		// Attributes are read after the eight plain fields with Restorer.restoreNext.
		attributes = (ItemAttributes) Restorer.restoreNext(stream, context);
	}
	
	@Override
	public List<Persistable> getPersistableChildren() {
		return PersistableFactory.getList(attributes);
	}
	// ****************************************************************************************

	
	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}
	
	@Override
	public String toString() {
		return "Item [" + id + "/" + type + "]";
	}
	
	// **************************************
	// UTILITY METHODS
	
	private int getModifiedValue(int bonus, int value) {
		// The bonus is capped at 30% of the value, truncated; a value of 3 gives a cap of 0.
		int max = (int) (value * 30.0f / 100.0f);
		return value + Math.min(bonus, max);
	}
	
	/**
	 * With sell true the modifiers lower the price; with false they raise it, and the result is
	 * then divided by 2.2. Example: price 100, trade 10, intelligence 20 gives mod 10+10=20, so 80
	 * when selling, otherwise 120/2.2, which is 54.
	 */
	private int getCombinedPrice(Player player, boolean sell) {
		Attributes attr = player.getAttributes();
		int tradeMod = (int) (price * attr.getCombinedSkills().getTrade() / 100.0f);
		// Only intelligence above 10 adds anything; lower values contribute zero.
		int intMod = (int) (price * Math.max(0, (attr.getIntelligence() - 10) / 100.0f));
		int mod = tradeMod + intMod;
		int p = price + (sell ? -mod : mod);
		
		if (!sell) {
			// The compound assignment casts the float quotient back to int, truncating it.
			p /= 2.2f;
		}
		
		return p;
	}
}
