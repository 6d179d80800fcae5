/*
 * Runs small loops over any collection in its iteration order: transform each item, keep the items
 * that match, or find the first match.
 */
package com.dordelio.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * List helpers that always return new, mutable lists.
 */
public class ListUtils {

  public static <T, R> List<R> map(Collection<? extends T> items, Function<? super T, ? extends R> fn) {
    // Sized up front to the input, since each item yields exactly one result.
    List<R> result = new ArrayList<>(items.size());
    for (T item : items) {
      result.add(fn.apply(item));
    }
    return result;
  }

  public static <T> List<T> getFilteredList(Collection<? extends T> items, Predicate<? super T> keep) {
    List<T> result = new ArrayList<>();
    for (T item : items) {
      if (keep.test(item)) {
        result.add(item);
      }
    }
    return result;
  }

  /** The first item that matches, or null. */
  public static <T> T findFirst(Collection<? extends T> items, Predicate<? super T> match) {
    for (T item : items) {
      if (match.test(item)) {
        return item;
      }
    }
    // Also the result for an empty collection, and a matching null item returns null too, so the
    // two cases look the same to the caller.
    return null;
  }
}
