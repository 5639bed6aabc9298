/*
 * Element type for CSS tree nodes, bound to the language of the CSS file type.
 */
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;

public class CssElementTypeImpl extends IElementType implements CssElementType {
  public CssElementTypeImpl(@NonNls String debugName) {
    // The language is taken from CssSupportLoader.CSS_FILE_TYPE, so every node type made here
    // belongs to CSS.
    super(debugName, CssSupportLoader.CSS_FILE_TYPE.getLanguage());
  }
}
