// Stand-in for the IDE host: a structure view model of a file shown in an editor.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
  private final Editor myEditor;
  private final PsiFile myFile;

  protected TextEditorBasedStructureViewModel(Editor editor, PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  protected TextEditorBasedStructureViewModel(PsiFile file) {
    this(null, file);
  }

  protected PsiFile getPsiFile() {
    return myFile;
  }

  public Editor getEditor() {
    return myEditor;
  }

  /** The classes of the elements the caret selects in the view. */
  protected Class[] getSuitableClasses() {
    return new Class[0];
  }
}
