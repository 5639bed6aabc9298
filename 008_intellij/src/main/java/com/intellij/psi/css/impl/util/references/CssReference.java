package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiReference;

/**
 * A reference from CSS text that tells, in its own words, why it resolves to nothing.
 */
public interface CssReference extends PsiReference {
  /** The text a problem about this reference shows when it resolves to nothing. */
  String getUnresolvedMessage();
}
