package com.drarator.aurora.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Items with time spans, asked for those active during a span. Spans that only touch (one ends
 * when the other starts) are not active together.
 */
public class ConcurrencyLogic<T> {
  private final List<T> _items = new ArrayList<>();
  private final List<long[]> _spans = new ArrayList<>();

  public void add(T item, Date start, Date end) {
    _items.add(item);
    _spans.add(new long[] { start.getTime(), end.getTime() });
  }

  /** The items whose span overlaps start..end, in the order added. */
  public List<T> getActive(Date start, Date end) {
    List<T> active = new ArrayList<>();
    for (int i = 0; i < _items.size(); i++) {
      long[] span = _spans.get(i);
      if (span[0] < end.getTime() && start.getTime() < span[1]) {
        active.add(_items.get(i));
      }
    }
    return active;
  }
}
