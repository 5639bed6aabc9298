package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.xml.XmlFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Root of the plain tag tree of a template's markup: the file's outermost tags and Django tags.
 */
public class DjangoXmlRootTreeElement extends PsiTreeElementBase<XmlFile> {
  public DjangoXmlRootTreeElement(@NotNull XmlFile file) {
    super(file);
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    return DjangoXmlTagTreeElement.getInnerChildren(getElement());
  }

  @Override
  public String getPresentableText() {
    return getElement().getName();
  }
}
