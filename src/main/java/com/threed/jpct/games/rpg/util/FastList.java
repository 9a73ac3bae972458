package com.threed.jpct.games.rpg.util;

import com.threed.jpct.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fast list for jPCT. Provides several optimizations for using plain arrays,
 * no matter how big the list may become. It's intended to be used like the
 * java.util.List but in a (hopefully) more efficient way.
 */
public class FastList<E> {

	/** Internal data storage */
	private Object[] data = null;

	/** Number of stored elements */
	private int size = 0;

	/** Sorted or not? */
	private boolean sorted = false;

	/**
	 * Creates a new array or lists with the given initial capacity.
	 */
	public FastList(int cap) {
		data = new Object[cap];
	}

	public FastList(FastList<E> toClone) {
		// Ten spare slots so the first appends do not have to grow the array.
		data = new Object[toClone.data.length + 10];
		size = toClone.size;
		System.arraycopy(toClone.data, 0, data, 0, size);
	}
	
	public FastList(List<E> toClone) {
		data = new Object[toClone.size() + 10];
		int p = 0;
		for(E obj: toClone) {
			data[p] = obj;
			p++;
		}
		size = p;
	}

	/**
	 * Creates a new array or list with a default capacity of 10.
	 */
	public FastList() {
		this(10);
	}

	/**
	 * Adds an object at the end of this list.
	 * 
	 * @param obj
	 * 
	 */
	public void add(E obj) {
		check(1);
		data[size++] = obj;
	}
	
	public void add(int pos, E obj) {
		check(1);
		int p = size;
		// Elements from pos up are shifted one slot right; a pos at or past size appends at the
		// end instead.
		if (pos < size) {
			while (p > pos) {
				data[p] = data[p - 1];
				p--;
			}
			data[pos] = obj;
			size++;
		} else {
			data[size++] = obj;
		}
	}

	public List<E> asList() {
		List<E> ret = new ArrayList<E>(size);
		if (size > 0) {
			int p = 0;
			// Iterates the backing array but stops after size elements, so spare capacity is never
			// copied.
			for (Object e : data) {
				ret.add((E) e);
				p++;
				if (p >= size) break;
			}
		}
		return ret;
	}
	
	public void addAll(FastList<E> lst) {
		check(lst.size());
		System.arraycopy(lst.data, 0, data, size, lst.size());
		size += lst.size();
	}

	public void replace(FastList<E> lst) {
		check(lst.size());
		// check runs before clear, so the array is already big enough for the copy.
		clear();
		System.arraycopy(lst.data, 0, data, 0, lst.size());
		size = lst.size();
	}
	
	/**
	 * Removes an object from the list.
	 * 
	 * @return the element that got removed
	 */
	public E remove(int pos) {
		E old = get(pos);
		int numMoved = size - pos - 1;
		// Shifts the tail left over the removed slot, then nulls the freed last slot so it does
		// not keep a reference.
		if (pos + 1 < size) {
			System.arraycopy(data, pos + 1, data, pos, numMoved);
		}
		data[--size] = null;
		return old;
	}

	/**
	 * Checks whether the list contains an object.
	 * 
	 * @param obj
	 */
	public boolean contains(E obj) {
		int sz = size();
		for (int i = 0; i < sz; i++) {
			// Stored elements must not be null, since equals is called on each of them.
			if (data[i].equals(obj)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Removes an object from the list.
	 * 
	 * @param obj
	 */
	public boolean remove(E obj) {
		int sz = size();
		for (int i = 0; i < sz; i++) {
			if (data[i].equals(obj)) {
				remove(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the i'st element of the array
	 */
	@SuppressWarnings("unchecked")
	public E get(int i) {
		// No bounds check against size; indexes between size and capacity return stale or null
		// slots.
		return (E) data[i];
	}

	/**
	 * Removes all elements from the array or list. The size of the array is not
	 * changed.
	 */
	public void clear() {
		for (int i = 0; i < size; i++) {
			data[i] = null;
		}
		size = 0;

	}

	/**
	 * Just sets the list size to zero, but keeps the data.
	 */
	public void truncate() {
		// Unlike clear, old references stay in the array until they are overwritten.
		size = 0;
	}

	/**
	 * Returns the number of stored elements, not the internal capacity of the
	 * list.
	 */
	public int size() {
		return size;
	}

	/**
	 * Replaces an element.
	 * 
	 * @param index
	 *            of the element to replace
	 * @param obj
	 *            the new value of the element
	 * 
	 */
	public void set(int index, E obj) {
		// Writes to the array without checking size, and does not change the size.
		data[index] = obj;
	}

	/**
	 * Returns string representation of this list.
	 */
	public String toString() {
		String res = new StringBuilder(String.valueOf(size)).append("/")
				.append(data.length).append(": ").toString();
		for (int i = 0; i < size(); i++) {
			res = new StringBuilder(String.valueOf(res)).append(get(i))
					.append(", ").toString();
		}
		return res;
	}
	
	/**
	 * Checks whether the array needs to be extended, that is, if
	 * there is enough space for <code>len</code> additional objects.
	 * 
	 * @param len the number of elements you want to add
	 */
	private void check(int len) {
		// A list flagged as sorted rejects every add, addAll and replace with a RuntimeException.
		if (sorted) {
			throw  new RuntimeException("Can't add data to a sorted list!");
		}
		int length = data.length;

		// Grows by at least 10 slots, or by len if that is larger, e.g. size 10 with len 1 gives
		// capacity 20.
		if (data.length <= size + len) {
			int toAdd = len < 10 ? 10 : len;
			Object[] tmp = new Object[size + toAdd];
			System.arraycopy(data, 0, tmp, 0, size);
			data = tmp;
			// Warns once when a list that was small grows past 1000 slots.
			if (length <= 100 && data.length > 1000) {
				Logger.log("List is pretty long...(" + data.length + ")!?",
						1);
			}
		}
	}

	/**
	 * Controls the sorted flag. If it's set to true, you're not allowed to add
	 * objects to this list.
	 * 
	 * @param sorted
	 */
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}
	
	public boolean isSorted() {
		return this.sorted;
	}
}
