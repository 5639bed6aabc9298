// Stand-in for the IDE host (the Python plug-in): the structure view model of a Python file.
package com.jetbrains.python.structureView;

import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class PyStructureViewModel extends StructureViewModelBase {
  public PyStructureViewModel(PsiFile file, Editor editor, StructureViewTreeElement root) {
    super(file, editor, root);
  }
}
