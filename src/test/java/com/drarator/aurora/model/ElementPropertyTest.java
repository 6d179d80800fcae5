/*
 * Checks that model properties survive Java serialization. A generic element keeps its type name
 * and property values, a value that cannot be written comes back as null with the annotations
 * dropped, and a value whose read fails makes the whole read fail.
 */
package com.drarator.aurora.model;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ElementPropertyTest {

  /**
   * Writes the object with Java serialization into memory and reads it straight back, so any
   * exception thrown while reading, such as one from a value's readObject, reaches the caller.
   */
  private static Object roundTrip(Object o) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(o);
    }
    return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
  }

  @Test
  void genericElementsKeepTypeNameAndPropertiesThroughSerialization() throws Exception {
    GenericModelElement analyst = new GenericModelElement(new Identifier("analyst-1"), "analyst");
    analyst.getProperties().setPropertyValue("name", "Ann");
    analyst.getProperties().setPropertyValue("tags", new ArrayList<>(List.of("x", "y")));
    ElementProperty name = analyst.getProperties().getProperty("name");
    // A property set through setPropertyValue is user-editable, while the element's "elem_type"
    // property, which exists without being set, is not.
    assertTrue(name.getFlag(ElementProperty.FLAG_USER_EDITABLE));
    assertFalse(analyst.getProperties().getProperty("elem_type").getFlag(ElementProperty.FLAG_USER_EDITABLE));

    GenericModelElement back = (GenericModelElement) roundTrip(analyst);
    assertEquals("analyst", back.getElementType());
    assertEquals("Ann", back.getPropertyValue("name"));
    assertEquals(List.of("x", "y"), back.getPropertyValue("tags"));
  }

  @Test
  void equalsAndSerializationOfOddValues() throws Exception {
    assertEquals(new ElementProperty(), new ElementProperty());
    // A plain Object is not Serializable, so this list cannot be written as a whole; the test
    // expects the property to come back with a null value instead of the write or read failing.
    List<Object> mixed = new ArrayList<>(List.of("ok", new Object()));
    ElementProperty prop = new ElementProperty("p", "List", true, mixed);
    prop.addAnnotation("max_chars=20");
    prop.addAnnotation("max_chars=20");
    assertEquals(1, prop._annotations.size());
    ElementProperty back = (ElementProperty) roundTrip(prop);
    assertNull(back.getValue());
    assertEquals("p", back.getName());
    assertTrue(back._annotations.isEmpty());
  }

  /** A value that is written but cannot be read back. */
  static class Unreadable implements Serializable {
    private void readObject(ObjectInputStream in) throws InvalidObjectException {
      throw new InvalidObjectException("unreadable");
    }
  }

  @Test
  void aValueThatCannotBeReadFailsTheReadInsteadOfGivingAHalfProperty() {
    ElementProperty prop = new ElementProperty("p", "Object", false, new Unreadable());
    assertThrows(InvalidObjectException.class, () -> roundTrip(prop));
  }
}
