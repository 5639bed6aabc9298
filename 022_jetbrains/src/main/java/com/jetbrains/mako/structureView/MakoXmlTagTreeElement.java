/*
 * Structure-view node for an XML tag in a Mako template that lists both nested XML tags and the
 * Mako blocks inside the tag, ordered by text offset. It keeps the platform's XML tag node but
 * replaces how its children are computed. Child XML tags are kept unless they sit inside a Mako
 * code or tag block. Mako blocks are kept unless they sit inside one of the tag's children.
 */
package com.jetbrains.mako.structureView;

import com.google.common.collect.Lists;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.xml.XmlTagTreeElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class MakoXmlTagTreeElement extends XmlTagTreeElement {
  private XmlTag myElement;
  private TemplateLanguageFileViewProvider myViewProvider;

  public MakoXmlTagTreeElement(XmlTag tag, TemplateLanguageFileViewProvider viewProvider) {
    super(tag);
    myElement = tag;
    myViewProvider = viewProvider;
  }

  @NotNull
  public Collection<StructureViewTreeElement> getChildrenBase() {
    Map<Integer, StructureViewTreeElement> result = new TreeMap<Integer, StructureViewTreeElement>();
    // Reversed so that, for equal offsets, the earlier child is put last and wins in the TreeMap.
    PsiElement[] children = ArrayUtil.reverseArray(myElement.getChildren());
    // Mako-language elements lying within this tag's range, found by the same start-offset and
    // sibling walk used for Mako statement lists.
    List<PsiElement> makoTags = MakoStructureViewUtil.findAllElementsInsideOfLanguage(myElement, myViewProvider, myViewProvider.getBaseLanguage());
    for (PsiElement child : children) {
      if (!MakoStructureViewUtil.inMakoTag(child, makoTags)) {
        if (child instanceof XmlTag) {
          result.put(child.getTextOffset(), new MakoXmlTagTreeElement((XmlTag) child, myViewProvider));
        }
      }
    }

    for (PsiElement makoElement : makoTags) {
      // Only child XmlTags count here, so a Mako block nested in a child tag is hidden at this
      // level and listed by that child's own node instead.
      if (!MakoStructureViewUtil.inXmlTag(makoElement, Lists.newArrayList(children)) &&
          (makoElement instanceof MakoCodeBlock || makoElement instanceof MakoTagBlock)){
        NavigatablePsiElement namedElement = (NavigatablePsiElement) makoElement;
        String name = namedElement.getName();
        if (StringUtil.isEmptyOrSpaces(name)) {
          name = namedElement.getText();
        }
        // Blocks whose name and text are both blank are left out.
        if (!StringUtil.isEmptyOrSpaces(name)) {
          result.put(namedElement.getTextOffset(), new MakoStructureViewElement(namedElement, myViewProvider));
        }
      }
    }

    // The TreeMap's values view, in ascending offset order.
    Collection collection=result.values();
    if(collection==null){
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoXmlTagTreeElement", "getChildrenBase"));
    } else{
      return collection;
    }
  }

}
