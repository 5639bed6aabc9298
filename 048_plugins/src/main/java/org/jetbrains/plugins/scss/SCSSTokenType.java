package org.jetbrains.plugins.scss;

import com.intellij.psi.tree.IElementType;

/**
 * A token type of the SCSS language.
 */
public class SCSSTokenType extends IElementType {
  public SCSSTokenType(String debugName) {
    super(debugName, SCSSLanguage.INSTANCE);
  }
}
