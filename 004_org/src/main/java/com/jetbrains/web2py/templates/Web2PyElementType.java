package com.jetbrains.web2py.templates;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A token or node type of the web2py template language.
 */
public class Web2PyElementType extends IElementType {
  public Web2PyElementType(@NotNull @NonNls String debugName) {
    super(debugName, Web2PyLanguage.INSTANCE);
  }
}
