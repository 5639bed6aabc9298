/*
 * Gives Cython files a tree-based structure view whose model is made from the file and the editor.
 */
package com.jetbrains.cython.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.jetbrains.cython.psi.CythonFile;

/** The structure view of a Cython file (.pyx, .pxd, .pxi); none for other files. */
public class CythonStructureViewFactory implements PsiStructureViewFactory {
  @Override
  public StructureViewBuilder getStructureViewBuilder(PsiFile psiFile) {
    // Returning null means no structure view for non-Cython files.
    if (!(psiFile instanceof CythonFile)) return null;
    return new TreeBasedStructureViewBuilder() {
      @Override
      public StructureViewModel createStructureViewModel(Editor editor) {
        // A new model is created each time the platform asks for one.
        return new CythonStructureViewModel((CythonFile)psiFile, editor);
      }
    };
  }
}
