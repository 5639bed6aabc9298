/*
 * Root node of the structure view for the XML side of a Django template file, shown under the
 * file's name. Its children come from a round trip: the XML tree is wrapped in a
 * DjangoXmlRootTreeElement, turned into a Block tree, reformatted by StructureViewFormatter using
 * the Django tree, and turned back into tree elements.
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
  @NotNull private final XmlFile myFile;
  private final PsiElement myDjangoPsi;

  public DjangoXmlFileTreeElement(@NotNull XmlFile file, PsiElement djangoPsi) {
    super(file);
    myFile = file;
    myDjangoPsi = djangoPsi;
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    return createDjangoTree();
  }

  /**
   * Builds a new tree on every call, so nothing is cached between requests for children.
   */
  private List<StructureViewTreeElement> createDjangoTree() {
    final DjangoXmlRootTreeElement root = new DjangoXmlRootTreeElement(myFile);
    final Block rootBlock = DjangoStructureViewUtil.convertFromTreeViewToBlocks(root);

    final StructureViewFormatter formatter = new StructureViewFormatter();
    final Block djangoBlock =  formatter.reformat(null, rootBlock, myDjangoPsi);

    return DjangoStructureViewUtil.convertFromBlockTreeToTreeView(djangoBlock);
  }

  @Override
  public String getPresentableText() {
    return myFile.getName();
  }
}
