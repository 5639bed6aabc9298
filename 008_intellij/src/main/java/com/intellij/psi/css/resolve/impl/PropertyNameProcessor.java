package com.intellij.psi.css.resolve.impl;

/**
 * Receives the property names a declaration stands for; realOne is false for a shorthand that only contains the
 * property. Returning false stops the walk.
 */
public interface PropertyNameProcessor {
  boolean process(String propertyName, boolean realOne);
}
