package com.jetbrains.jinja2;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;

/**
 * A token or node type of the Jinja2 template language.
 */
public class Jinja2ElementType extends IElementType {
  public Jinja2ElementType(@NonNls String debugName) {
    super(debugName, Jinja2Language.INSTANCE);
  }
}
