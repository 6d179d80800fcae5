package com.dordelio.swingutils.combobox;

import com.dordelio.swingutils.event.EventListenerUtils;

import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JComboBox;

/**
 * Builds a combo box over a list of items, labelled by their toString, that reports the item the
 * user selects.
 */
public class ComboBoxBuilder<T> {
  private List<T> _items = List.of();
  private Consumer<T> _selectionListener;

  public ComboBoxBuilder<T> setItems(List<T> items) {
    _items = items;
    return this;
  }

  /** Called with each newly selected item; the first item starts selected without a call. */
  public ComboBoxBuilder<T> setSelectionListener(Consumer<T> listener) {
    _selectionListener = listener;
    return this;
  }

  public JComboBox<T> build() {
    JComboBox<T> comboBox = new JComboBox<>(new Vector<>(_items));
    if (_selectionListener != null) {
      EventListenerUtils.addItemSelectedListener(comboBox, _selectionListener);
    }
    return comboBox;
  }
}
