package org.jetbrains.plugins.less;

import com.intellij.psi.tree.IElementType;

/**
 * A node (or comment) type of the LESS language.
 */
public class LESSElementType extends IElementType {
  public LESSElementType(String debugName) {
    super(debugName, LESSLanguage.INSTANCE);
  }
}
