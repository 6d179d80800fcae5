/*
 * Implements PropertyMap's ingrained-property hooks by reflection. Every public method annotated
 * with IngrainedProperty is a built-in property, read through that getter and written through the
 * setter named by swapping its "get" prefix for "set". Here the one built-in is "name", kept in
 * _name, carried into copies and written after the stored properties when serialized.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.model.propmg.IngrainedProperty;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A property map whose ingrained properties are the getters marked with {@link IngrainedProperty};
 * every element has a name.
 */
public class ModelElementPropertyMap extends PropertyMap {
  private static final long serialVersionUID = 1L;

  private String _name;

  public ModelElementPropertyMap() {
  }

  @IngrainedProperty(name = "name", type = "String", editable = true)
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  @Override
  protected PropertyMap createPropertyMap() {
    return new ModelElementPropertyMap();
  }

  /**
   * Scans all public methods, inherited ones included, on every call and returns the first
   * annotated match found.
   */
  private Method getIngrainedGetter(String prop) {
    for (Method method : getClass().getMethods()) {
      IngrainedProperty ann = method.getAnnotation(IngrainedProperty.class);
      if (ann != null && ann.name().equals(prop)) {
        return method;
      }
    }
    return null;
  }

  /** A new property each time, holding the getter's current value. */
  @Override
  protected ElementProperty getIngrainedProperty(String prop) {
    Method getter = getIngrainedGetter(prop);
    if (getter == null) {
      return null;
    }
    IngrainedProperty ann = getter.getAnnotation(IngrainedProperty.class);
    // Ingrained properties are always user-visible; the editable attribute adds
    // USER_EDITABLE_MASK.
    int flags = ElementProperty.USER_VISIBLE_MASK | (ann.editable() ? ElementProperty.USER_EDITABLE_MASK : 0);
    try {
      // Returns a fresh object holding the getter's current value, so setting that object's value
      // does not reach _name; writes must go through setIngrainedValue.
      return new ElementProperty(ann.name(), ann.type(), false, getter.invoke(this), flags);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected List<String> getIngrainedPropertyNames() {
    List<String> names = new ArrayList<>();
    for (Method method : getClass().getMethods()) {
      IngrainedProperty ann = method.getAnnotation(IngrainedProperty.class);
      if (ann != null) {
        names.add(ann.name());
      }
    }
    return names;
  }

  @Override
  protected boolean setIngrainedValue(String prop, Object value) {
    Method getter = getIngrainedGetter(prop);
    if (getter == null || !getter.getAnnotation(IngrainedProperty.class).editable()) {
      return false;
    }
    try {
      // For example, getter getName leads to setName(String). A value of the wrong type makes
      // invoke throw IllegalArgumentException, which is not caught here and passes up through
      // setPropertyValue.
      getClass().getMethod("set" + getter.getName().substring(3), getter.getReturnType()).invoke(this, value);
      return true;
    } catch (ReflectiveOperationException e) {
      // A missing or inaccessible setter reports the property as not editable, so setPropertyValue
      // throws.
      return false;
    }
  }

  @Override
  protected void transferIngrainedProperties(PropertyMap copy, boolean returnCopy) {
    // Copies only _name, and only into a map of this class or a subclass.
    if (copy instanceof ModelElementPropertyMap) {
      ((ModelElementPropertyMap) copy)._name = _name;
    }
  }

  @Override
  public void writeExternal(ObjectOutput stream) throws IOException {
    super.writeExternal(stream);
    // Written after the stored properties, matching the read order in readExternal.
    stream.writeObject(_name);
  }

  @Override
  public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
    super.readExternal(stream);
    _name = (String) stream.readObject();
  }
}
