// Stand-in for the IDE host: the structure view node of an XML tag (shown by its name).
package com.intellij.ide.structureView.impl.xml;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XmlTagTreeElement extends PsiTreeElementBase<XmlTag> {
  public XmlTagTreeElement(XmlTag tag) {
    super(tag);
  }

  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    List<StructureViewTreeElement> result = new ArrayList<>();
    for (PsiElement child : getElement().getChildren()) {
      if (child instanceof XmlTag) result.add(new XmlTagTreeElement((XmlTag)child));
    }
    return result;
  }

  @Override
  public String getPresentableText() {
    return getElement().getName();
  }
}
