package com.drarator.aurora.model.propmg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property-map getter whose value is a built-in property of the element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IngrainedProperty {
  String name();

  String type();

  boolean editable();
}
