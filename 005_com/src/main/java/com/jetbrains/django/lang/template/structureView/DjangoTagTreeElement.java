/*
 * Represents one Django template tag as a leaf node in the structure view. The label is the tag
 * name, computed once in the constructor. The location string is the raw text that follows the tag
 * name up to the closing tag token. getChildrenBase always returns an empty list, so the node
 * never expands.
 */
package com.jetbrains.django.lang.template.structureView;

import com.google.common.collect.Lists;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.util.DjangoTemplateUtil;
import com.jetbrains.django.util.DjangoUtil;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoTagTreeElement extends PsiTreeElementBase<DjangoTagElementImpl> {
  private final DjangoTagElementImpl tagElement;
  private final String             tagText;

  public DjangoTagTreeElement(final DjangoTagElementImpl djangoTag) {
    super(djangoTag);
    this.tagElement = djangoTag;
    tagText = findTagName(djangoTag);
  }

  private static String findTagName(final DjangoTagElementImpl psiElement) {
    String tagName = DjangoTemplateUtil.getTagName(psiElement);
    // A tag whose name cannot be found is labelled "empty" rather than shown with a null label.
    if (tagName == null) tagName = "empty";
    return tagName;
  }

  @Override
  @NotNull
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // A new empty list on each call; tags contribute no child nodes here.
    List<StructureViewTreeElement> result = Lists.newArrayList();
    return result;
  }

  @Override
  public String getPresentableText() {
    return tagText;
  }

  @Override
  public String getLocationString() {
    StringBuilder b = new StringBuilder();
    // Example: for "{% block content %}" the walk starts at the tag-name node and appends the
    // following siblings, " content ", then stops at the DJANGO_TAG_END token, giving "content"
    // after trim. The walk also stops when siblings run out or one has no AST node. If there is no
    // DjangoTagName child, the result is "".
    PsiElement e = PsiTreeUtil.findChildOfType(tagElement, DjangoTagName.class);

    while (e != null) {
      e = e.getNextSibling();
      if (e == null || e.getNode() == null || e.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_END) {
        break;
      }
      b.append(e.getText());
    }

    return b.toString().trim();
  }

  @Override
  public Icon getIcon(final boolean open) {
    return DjangoUtil.STRUCTURE_VIEW_DJANGO_TAG_ICON;
  }
}
