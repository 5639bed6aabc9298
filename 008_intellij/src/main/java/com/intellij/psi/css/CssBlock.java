package com.intellij.psi.css;

/**
 * A declaration block.
 */
public interface CssBlock extends CssElement  {
  CssDeclaration[] getDeclarations();
}
