package com.drarator.aurora.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of one element, keyed by name. Ingrained properties live in fields of the
 * subclass; the others are stored here.
 */
public abstract class PropertyMap implements Externalizable {
  private static final long serialVersionUID = 1L;

  private Map<String, ElementProperty> _stored = new LinkedHashMap<>();

  /** An empty map of the same class, for copies. */
  protected abstract PropertyMap createPropertyMap();

  /** The built-in property of that name, or null. */
  protected abstract ElementProperty getIngrainedProperty(String name);

  protected abstract List<String> getIngrainedPropertyNames();

  /** Writes an ingrained property's value; false when it is not ingrained or not editable. */
  protected abstract boolean setIngrainedValue(String name, Object value);

  protected abstract void transferIngrainedProperties(PropertyMap copy, boolean returnCopy);

  public ElementProperty getProperty(String name) {
    ElementProperty ingrained = getIngrainedProperty(name);
    return ingrained != null ? ingrained : _stored.get(name);
  }

  public Object getPropertyValue(String name) {
    ElementProperty prop = getProperty(name);
    return prop == null ? null : prop.getValue();
  }

  public void addProperty(ElementProperty prop) {
    _stored.put(prop.getName(), prop);
  }

  /**
   * Sets a value, adding a plain property when none of that name exists.
   *
   * @throws IllegalArgumentException for an ingrained property that cannot be edited
   */
  public void setPropertyValue(String name, Object value) {
    if (getIngrainedProperty(name) != null) {
      if (!setIngrainedValue(name, value)) {
        throw new IllegalArgumentException("Property " + name + " cannot be edited");
      }
      return;
    }
    ElementProperty prop = _stored.get(name);
    if (prop == null) {
      _stored.put(name, new ElementProperty(name, typeOf(value), value instanceof List, value));
    } else {
      prop.setValue(value);
    }
  }

  public List<String> getPropertyNames() {
    List<String> names = new ArrayList<>(getIngrainedPropertyNames());
    names.addAll(_stored.keySet());
    return names;
  }

  /** A deep copy: stored properties are cloned, ingrained ones transferred. */
  public PropertyMap copy() {
    PropertyMap copy = createPropertyMap();
    for (ElementProperty prop : _stored.values()) {
      copy._stored.put(prop.getName(), prop.clone());
    }
    transferIngrainedProperties(copy, true);
    return copy;
  }

  private static String typeOf(Object value) {
    return value == null ? "Object" : value.getClass().getSimpleName();
  }

  @Override
  public void writeExternal(ObjectOutput stream) throws IOException {
    stream.writeInt(_stored.size());
    for (ElementProperty prop : _stored.values()) {
      prop.writeExternal(stream);
    }
  }

  @Override
  public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
    _stored = new LinkedHashMap<>();
    int count = stream.readInt();
    for (int i = 0; i < count; i++) {
      ElementProperty prop = new ElementProperty();
      prop.readExternal(stream);
      _stored.put(prop.getName(), prop);
    }
  }
}
