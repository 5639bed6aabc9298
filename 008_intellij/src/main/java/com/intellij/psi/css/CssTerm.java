package com.intellij.psi.css;

/**
 * One term of a value.
 */
public interface CssTerm extends CssElement  {
  CssTermType getTermType();
}
