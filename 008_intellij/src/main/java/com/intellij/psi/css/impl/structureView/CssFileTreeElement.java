/*
 * Wraps a stylesheet as the root of a structure view; it reports no children, so the tree shows
 * that root alone.
 */
package com.intellij.psi.css.impl.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.psi.css.CssStylesheet;

/**
 * The structure view of a stylesheet.
 */
public class CssFileTreeElement implements StructureViewTreeElement {
  private final CssStylesheet myStylesheet;

  public CssFileTreeElement(CssStylesheet stylesheet) {
    myStylesheet = stylesheet;
  }

  public StructureViewTreeElement[] getChildren() {
    return new StructureViewTreeElement[0];
  }
}
