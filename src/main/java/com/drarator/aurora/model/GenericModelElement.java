/*
 * Model element whose kind is a plain string held in its property map rather than in a dedicated
 * subclass. The element and its nested map class are tied together: the element creates, accepts
 * and returns only this map type. The map carries the type through copying and through
 * externalized serialization. For one type it also adds a name-length annotation.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Generic for analysis items
 */
public class GenericModelElement extends ModelElement {

  /**
   * The type is set after the superclass constructor, so it goes into whatever map that
   * constructor installed.
   */
  public GenericModelElement(String type) {
    super();
    getProperties().setElementType(type);
  }

  public GenericModelElement(Identifier id, String type) {
    super(id);
    getProperties().setElementType(type);
  }

  public GenericModelElement(Identifier id, PropertyMap propMap, String type) {
    super(id, propMap);
    getProperties().setElementType(type);
  }

  /**
   * Leaves the element type null until setElementType or readExternal fills it.
   */
  public GenericModelElement() {
    super();
  }

  protected PropertyMap createPropertyMap() {
    return new GenericModelElementPropertyMap();
  }

  protected boolean isCorrectType(PropertyMap p) {
    return p instanceof GenericModelElementPropertyMap;
  }

  /**
   * The cast holds as long as isCorrectType has kept any other map class out.
   */
  public GenericModelElementPropertyMap getProperties() {
    return (GenericModelElementPropertyMap) super.getProperties();
  }

  /**
   * The data for the model element.
   */
  public static final class GenericModelElementPropertyMap extends ModelElementPropertyMap {
    private static final long serialVersionUID = 7874482226943069750L;
    String _elementType;

    public GenericModelElementPropertyMap() {
      super();
      // ask for it to be added to the list of known classes
      BooleanPropertyManager.addKnownClass(GenericModelElementPropertyMap.class);
    }

    protected ElementProperty getIngrainedProperty(String prop) {
      ElementProperty property = super.getIngrainedProperty(prop);
      if ("name".equals(prop)) {
        // A null type fails the comparison, so the annotation is skipped rather than raising an
        // error.
        if ("analyst".equals(getElementType())) {
          // analyst names are limited to 20 characters
          property.addAnnotation("max_chars=20");
        }
      }
      return property;
    }

    protected PropertyMap createPropertyMap() {
      return new GenericModelElementPropertyMap();
    }

    @IngrainedProperty(name = "elem_type", type = "String", editable = false)
    public String getElementType() {
      return _elementType;
    }

    public void setElementType(String type) {
      _elementType = type;
    }

    protected void transferIngrainedProperties(PropertyMap copy, boolean returnCopy) {
      super.transferIngrainedProperties(copy, returnCopy);
      // The type is copied only when the target is the same map class; other maps receive only the
      // superclass fields.
      if (copy instanceof GenericModelElementPropertyMap) {
        GenericModelElementPropertyMap meCopy = (GenericModelElementPropertyMap) copy;
        meCopy._elementType = _elementType;
      }
    }

    public void writeExternal(ObjectOutput stream) throws IOException {
      super.writeExternal(stream);

      // The type is written after the superclass fields, and readExternal must read it back in
      // that same position.
      stream.writeObject(_elementType);
    }

    public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
      super.readExternal(stream);

      _elementType = (String) stream.readObject();
    }
  }
}
