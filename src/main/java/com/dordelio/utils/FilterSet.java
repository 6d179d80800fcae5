package com.dordelio.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A filter set class that encapsulates a set of items and allows testing to see if a given item is a member of the set.
 */
public class FilterSet<T> {

	private Set<T> set;
	
	/**
	 *  Constructs a new FilterSet object with the given set of items.
	 * @param items the items for this filter set
	 */
    @SafeVarargs
	public FilterSet(T... items) {
		set = new HashSet<>();
		// Duplicates collapse. Matching uses equals and hashCode, so an item mutated after
		// construction may stop matching. A null element is accepted.
		set.addAll(Arrays.asList(items));
	}
	
	/**
	 * Checks if the given object is an item in the FilterSet.
	 * @param item an item to test for membership in this filter set
	 * @return true if the given item is an item in this filter set, otherwise false
	 */
	public boolean matches(T item) {
		return set.contains(item);
	}

	/**
	 * Returns a new filter set holding this set's items plus the given ones; this set does not change.
	 * @param more the items to add to the copy
	 * @return the new filter set
	 */
	@SafeVarargs
	public final FilterSet<T> with(T... more) {
		FilterSet<T> result = new FilterSet<>();
		result.set.addAll(set);
		result.set.addAll(Arrays.asList(more));
		return result;
	}
}
