package com.intellij.psi.css;

/**
 * The terms of a value.
 */
public interface CssTermList extends CssElement  {
  CssTerm[] getTerms();
}
