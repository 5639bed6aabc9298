package com.intellij.psi.css.resolve.impl;

import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.Specificity;

/**
 * A declaration that applies to a tag, with the selector that matched it (null for a style attribute's
 * declaration) and the pseudo-class the selector ends in. Compared by the cascade: importance first, then the
 * selector's specificity; a declaration of a style attribute is more specific than any selector.
 */
public class Match implements Comparable<Match> {
  private final CssSelector mySelector;
  private final CssDeclaration myDeclaration;
  private final String myPseudoClass;

  public Match(CssSelector selector, CssDeclaration declaration, String pseudoClass) {
    mySelector = selector;
    myDeclaration = declaration;
    myPseudoClass = pseudoClass;
  }

  public CssSelector getSelector() {
    return mySelector;
  }

  public CssDeclaration getDeclaration() {
    return myDeclaration;
  }

  public String getPseudoClass() {
    return myPseudoClass;
  }

  public int compareTo(Match other) {
    boolean important = myDeclaration.isImportant();
    if (important != other.myDeclaration.isImportant()) return important ? 1 : -1;
    if (mySelector == null || other.mySelector == null) {
      if (mySelector == other.mySelector) return 0;
      return mySelector == null ? 1 : -1;
    }
    Specificity specificity = mySelector.getSpecificity();
    Specificity otherSpecificity = other.mySelector.getSpecificity();
    return specificity.compareTo(otherSpecificity);
  }
}
