/*
 * Model behind the Mako structure view. The root node wraps the whole MakoFile and is rebuilt on
 * each getRoot call, while its children come from MakoStructureViewElement. Alphabetical sorting
 * is offered. Only PsiNamedElement is reported as a suitable class, which the text-editor based
 * base class uses to decide which element at the caret is accepted.
 */
package com.jetbrains.mako.structureView;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewModel extends TextEditorBasedStructureViewModel implements StructureViewModel.ElementInfoProvider {

  /**
   * Returned by getPsiFile and wrapped by getRoot.
   */
  private final MakoFile myFile;
  private final TemplateLanguageFileViewProvider myViewProvider;
  /**
   * The single class the base class accepts when matching editor positions to elements.
   */
  private static final Class[] myClasses = {
      PsiNamedElement.class
  };
  /**
   * Alphabetical order is the only sorter offered.
   */
  private static final Sorter[] mySorters = {Sorter.ALPHA_SORTER};

  public MakoStructureViewModel(MakoFile file, @Nullable Editor editor, TemplateLanguageFileViewProvider viewProvider) {
    super(editor, file);
    myFile = file;
    myViewProvider = viewProvider;

  }

  @Override
  protected PsiFile getPsiFile() {
    return myFile;
  }

  @NotNull
  @Override
  protected Class[] getSuitableClasses() {
    Class[] myClasses = MakoStructureViewModel.myClasses;
    if (myClasses == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewModel", "getSuitableClasses"));
    }
    return myClasses;
  }

  @NotNull
  @Override
  public StructureViewTreeElement getRoot() {
    // A new root on every call; its children are recomputed from PSI when the tree asks for them.
    MakoStructureViewElement element = new MakoStructureViewElement(myFile, myViewProvider);
    if (element == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewModel", "getRoot"));
    }
    return element;
  }

  @NotNull
  public Sorter[] getSorters() {
    Sorter[] mySorters = MakoStructureViewModel.mySorters;
    if (mySorters == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewModel", "getSorters"));
    }
    return mySorters;
  }

  /**
   * No node shows an expand marker before its children are computed.
   */
  public boolean isAlwaysShowsPlus(StructureViewTreeElement element) {
    return false;
  }

  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    return element instanceof MakoCodeBlock;
  }
}
