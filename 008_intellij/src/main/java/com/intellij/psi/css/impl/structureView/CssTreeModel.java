package com.intellij.psi.css.impl.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.css.CssStylesheet;

/**
 * The structure view model of a stylesheet in an editor.
 */
public class CssTreeModel {
  private final CssStylesheet myStylesheet;
  private final Editor myEditor;

  public CssTreeModel(CssStylesheet stylesheet, Editor editor) {
    myStylesheet = stylesheet;
    myEditor = editor;
  }

  public Object getCurrentEditorElement() {
    return null;
  }
}
