package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TextEditorBasedStructureViewModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Structure of a Django template: its markup's tags with the Django tags among them, each pair of
 * Django tags holding what stands between them.
 */
public class DjangoStructureViewTreeModel extends TextEditorBasedStructureViewModel {
  private final XmlFile myXmlFile;
  private final PsiElement myDjangoPsi;

  public DjangoStructureViewTreeModel(@NotNull XmlFile xmlFile, PsiElement djangoPsi, @Nullable Editor editor) {
    super(editor, xmlFile);
    myXmlFile = xmlFile;
    myDjangoPsi = djangoPsi;
  }

  @NotNull
  @Override
  public StructureViewTreeElement getRoot() {
    return new DjangoXmlFileTreeElement(myXmlFile, myDjangoPsi);
  }
}
