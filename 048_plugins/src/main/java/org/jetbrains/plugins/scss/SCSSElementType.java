package org.jetbrains.plugins.scss;

import com.intellij.psi.tree.IElementType;

/**
 * A node type of the SCSS language.
 */
public class SCSSElementType extends IElementType {
  public SCSSElementType(String debugName) {
    super(debugName, SCSSLanguage.INSTANCE);
  }
}
