/*
 * A leaf node of the structure view for a single Django template tag. It shows the tag name as its
 * text, the rest of the tag's text as its location string, and a fixed Django tag icon. The name
 * is worked out once, when the element is built.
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

import icons.PythonUltimateIcons;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoTagTreeElement extends PsiTreeElementBase<DjangoTagElementImpl> {
  @NotNull private final DjangoTagElementImpl myTag;
  private final String myTagName;

  public DjangoTagTreeElement(@NotNull DjangoTagElementImpl tag) {
    super(tag);
    myTag = tag;
    myTagName = initTagName(tag);
  }

  /**
   * When DjangoTemplateUtil finds no name, "empty" is used, so the presentable text is never null.
   */
  private static String initTagName(DjangoTagElementImpl tag) {
    String name = DjangoTemplateUtil.getTagName(tag);
    if (name == null) {
      name = "empty";
    }
    return name;
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    // A fresh, empty list each time, so a Django tag never has children of its own here.
    return Lists.newArrayList();
  }

  @Override
  public String getPresentableText() {
    return myTagName;
  }

  /**
   * Text of the tag between its name and the closing tag token.
   */
  @Override
  public String getLocationString() {
    final StringBuilder sb = new StringBuilder();

    // Starts at the first DjangoTagName found inside the tag; if there is none, the loop never
    // runs and the result is an empty string.
    PsiElement el = PsiTreeUtil.findChildOfType(myTag, DjangoTagName.class);
    while (el != null) {
      el = el.getNextSibling();
      // Stops at the end of the siblings, at a sibling with no AST node, or at the DJANGO_TAG_END
      // token, which is itself left out. For example, a name followed by " content " and then the
      // end token gives "content" after trimming.
      if (el == null || el.getNode() == null || el.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_END) {
        break;
      }
      sb.append(el.getText());
    }

    return  sb.toString().trim();
  }

  @Override
  public Icon getIcon(boolean open) {
    return PythonUltimateIcons.Django.StructureViewDjangoTagIcon;
  }
}
