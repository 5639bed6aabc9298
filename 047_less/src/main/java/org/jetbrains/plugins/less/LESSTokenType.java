package org.jetbrains.plugins.less;

import com.intellij.psi.tree.IElementType;

/**
 * A token type of the LESS language.
 */
public class LESSTokenType extends IElementType {
  public LESSTokenType(String debugName) {
    super(debugName, LESSLanguage.INSTANCE);
  }
}
