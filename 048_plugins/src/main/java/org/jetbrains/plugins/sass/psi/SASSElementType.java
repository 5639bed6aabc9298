package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.sass.SASSLanguage;

/**
 * A token or node type of the SASS language.
 */
public class SASSElementType extends IElementType {
  public SASSElementType(String debugName) {
    super(debugName, SASSLanguage.INSTANCE);
  }
}
