package com.jetbrains.mako.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoLanguage;

import org.jetbrains.annotations.NonNls;

/**
 * A token or node type of the Mako language.
 */
public class MakoElementType extends IElementType {
  public MakoElementType(@NonNls String debugName) {
    super(debugName, MakoLanguage.INSTANCE);
  }
}
