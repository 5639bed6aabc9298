package com.jetbrains.mako.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.NavigatablePsiElement;

/**
 * A Mako tag with its content: "<%name ...> ... </%name>" or "<%name .../>".
 */
public interface MakoTagBlock extends NavigatablePsiElement {
  String getName();

  /** The range of the tag's name in the file. */
  TextRange getNameRange();
}
