/*
 * Holds one domain element as an identifier plus a PropertyMap, which carries its values,
 * including "elem_type" and "name". Subclasses pick the map class through createPropertyMap and
 * isCorrectType, and both constructors apply that choice. Serialization writes the id and then the
 * map, and readExternal reads them back in the same order.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An element of the domain model: an id and its properties.
 */
public class ModelElement implements Externalizable {
  private static final long serialVersionUID = 1L;

  private Identifier _id;
  private PropertyMap _properties;

  /**
   * Externalizable needs this public no-argument constructor; readExternal then replaces the map
   * made here.
   */
  public ModelElement() {
    _properties = createPropertyMap();
  }

  public ModelElement(Identifier id) {
    this();
    _id = id;
  }

  /**
   * The map is stored as given, not copied. isCorrectType runs during construction, so a subclass
   * override cannot rely on that subclass's own fields being set yet.
   */
  public ModelElement(Identifier id, PropertyMap properties) {
    _id = id;
    if (!isCorrectType(properties)) {
      throw new IllegalArgumentException("Wrong property map type for " + getClass().getSimpleName());
    }
    _properties = properties;
  }

  protected PropertyMap createPropertyMap() {
    return new ModelElementPropertyMap();
  }

  protected boolean isCorrectType(PropertyMap p) {
    return p instanceof ModelElementPropertyMap;
  }

  public PropertyMap getProperties() {
    return _properties;
  }

  public Identifier getId() {
    return _id;
  }

  public Object getPropertyValue(String name) {
    return _properties.getPropertyValue(name);
  }

  /** The ingrained "elem_type". */
  public String getElementType() {
    return (String) getPropertyValue("elem_type");
  }

  public void addProperty(String name, String type, boolean isAggregate, int flags) {
    _properties.addProperty(new ElementProperty(name, type, isAggregate, null, flags));
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Must match the read order in readExternal: id first, then the map.
    out.writeObject(_id);
    out.writeObject(_properties);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    _id = (Identifier) in.readObject();
    _properties = (PropertyMap) in.readObject();
  }

  @Override
  public String toString() {
    // Reads elem_type and name through the property map, so a missing property prints as null.
    return getElementType() + " " + _id + " " + getPropertyValue("name");
  }
}
