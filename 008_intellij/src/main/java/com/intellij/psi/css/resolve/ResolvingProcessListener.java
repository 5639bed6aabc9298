package com.intellij.psi.css.resolve;

import com.intellij.psi.css.CssDeclaration;

/**
 * Hears the cascade's decisions while a tag's declarations are resolved.
 */
public interface ResolvingProcessListener {
  /** The property got its first declaration. */
  void propertyMatched(String propertyName, CssDeclaration declaration);

  /** The property's declaration overriden lost to overrider. */
  void propertyOverriden(String propertyName, CssDeclaration overriden, CssDeclaration overrider);
}
