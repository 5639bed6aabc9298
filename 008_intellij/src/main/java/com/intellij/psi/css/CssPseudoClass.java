/*
 * Adds the pseudo-class's name to the selector-suffix contract.
 */
package com.intellij.psi.css;

/**
 * A pseudo-class.
 */
public interface CssPseudoClass extends CssSelectorSuffix  {
  String getName();
}
