package com.quanolia.speedometerz1;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of weak references: entries whose referents were collected are dropped whenever size() or
 * iterator() runs. remove and contains compare by identity.
 */
public class WeakList<E> extends AbstractList<E> {

	private ArrayList<WeakReference<E>> items = new ArrayList<WeakReference<E>>();

	public boolean add(E value) {
		items.add(new WeakReference<E>(value));
		return true;
	}

	public void add(int index, E value) {
		items.add(index, new WeakReference<E>(value));
	}

	public Iterator<E> iterator() {
		removeReleased();
		return new WeakListIterator();
	}

	public int size() {
		removeReleased();
		return items.size();
	}

	public E get(int index) {
		// Returns null if the referent was collected after the last size() call.
		return items.get(index).get();
	}

	public boolean remove(Object object) {
		for (WeakReference<E> item : items) {
			if (item.get() == object) {
				items.remove(item);
				return true;
			}
		}
		return false;
	}

	public boolean contains(Object object) {
		for (WeakReference<E> item : items) {
			if (item.get() == object) {
				return true;
			}
		}
		return false;
	}

	private void removeReleased() {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).get() == null) {
				items.remove(i);
			}
		}
	}

	private class WeakListIterator implements Iterator<E> {
		private int i = 0;

		public boolean hasNext() {
			// Collected entries are pruned once, when the iterator is made: pruning here would
			// shift the entries still to come. One collected since then comes back as null.
			return i < items.size();
		}

		public E next() {
			return get(i++);
		}

		public void remove() {
			// not implemented
		}
	}
}
