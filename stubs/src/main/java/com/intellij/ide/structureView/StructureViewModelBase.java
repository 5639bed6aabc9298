// Stand-in for the IDE host: a structure view model over a given root, with its sorters and the classes the caret selects.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class StructureViewModelBase extends TextEditorBasedStructureViewModel {
  private final StructureViewTreeElement myRoot;
  private Sorter[] mySorters = Sorter.EMPTY_ARRAY;
  private Class[] mySuitableClasses = new Class[0];

  public StructureViewModelBase(PsiFile file, Editor editor, StructureViewTreeElement root) {
    super(editor, file);
    myRoot = root;
  }

  public StructureViewModelBase withSorters(Sorter... sorters) {
    mySorters = sorters;
    return this;
  }

  public StructureViewModelBase withSuitableClasses(Class... suitableClasses) {
    mySuitableClasses = suitableClasses;
    return this;
  }

  @Override
  public StructureViewTreeElement getRoot() {
    return myRoot;
  }

  @Override
  public Sorter[] getSorters() {
    return mySorters;
  }

  @Override
  protected Class[] getSuitableClasses() {
    return mySuitableClasses;
  }
}
