/*
 * Top-level structure view node for a Django template held as an XmlFile, labelled with the file
 * name. Its children are rebuilt on each request. The file's structure tree is converted into
 * formatting blocks, reformatted by StructureViewFormatter with rootElement, then converted back
 * into tree elements.
 */
package com.jetbrains.django.lang.template.structureView;

import com.intellij.formatting.Block;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlFile;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoXmlFileTreeElement extends PsiTreeElementBase<PsiElement> {

  private final XmlFile xmlFile;
  private final PsiElement rootElement;

  public DjangoXmlFileTreeElement(final XmlFile xmlFile,
                                  final PsiElement rootElement) {
    super(xmlFile);
    this.xmlFile = xmlFile;
    this.rootElement = rootElement;
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    List<StructureViewTreeElement> result = buildChildren();
    return result;
  }

  private List<StructureViewTreeElement> buildChildren() {
    // A fresh root element is built from xmlFile on each call, so the children follow the file's
    // current content.
    DjangoXmlRootTreeElement structureViewRootTreeElement = new DjangoXmlRootTreeElement(xmlFile);
    Block rootBlock = DjangoStructureViewUtil.convertFromTreeViewToBlocks(structureViewRootTreeElement);
    Block resultBlock = new StructureViewFormatter().reformat(null, rootBlock, rootElement);

    return DjangoStructureViewUtil.convertFromBlockTreeToTreeView(resultBlock);
  }

  @Override
  public String getPresentableText() {
    return xmlFile.getName();
  }

}
