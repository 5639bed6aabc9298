/*
 * Maps parse-tree nodes of Django template tags to their PSI classes, extending the Jinja2
 * expression factory. create reads the node's element type and compares it by identity against
 * each known type in turn. It returns a new wrapper for the first match. Any other type goes to
 * the base factory's create, so a new Django node type needs its own branch here.
 */
package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.jinja.parsing.Jinja2ExpressionASTFactory;
import com.intellij.jinja.template.psi.Jinja2TemplateElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgumentName;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgumentValue;
import com.jetbrains.django.lang.template.tags.DjangoPartialTag;
import com.jetbrains.django.lang.template.tags.DjangoPartialdefTag;
import com.jetbrains.django.lang.template.tags.Jinja2BlockTransTag;
import com.jetbrains.django.lang.template.tags.Jinja2RegroupTag;
import com.jetbrains.django.lang.template.tags.Jinja2StaticPrefixTag;
import com.jetbrains.django.lang.template.tags.Jinja2StaticTag;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;

public class DjangoExpressionASTFactory extends Jinja2ExpressionASTFactory {

  public static PsiElement create(ASTNode node) {

    final IElementType type = node.getElementType();
    // Unqualified type constants such as REGROUP_TAG resolve through the superclass, while the url
    // and partial types come from DjangoTemplateElementTypes.
    if (type == REGROUP_TAG)
      return new Jinja2RegroupTag(node);
    if (type == BLOCKTRANS_TAG)
      return new Jinja2BlockTransTag(node);
    if (type == DjangoTemplateElementTypes.URL_TAG)
      return new Jinja2UrlTag(node);
    if (type == STATIC_PREFIX)
      return new Jinja2StaticPrefixTag(node);
    if (type == STATIC_TAG)
      return new Jinja2StaticTag(node);
    // Both url view types build the same PSI class, and the flag records whether the view name was
    // written in quotes: false here, true for URL_VIEW_IN_QUOTES.
    if (type == DjangoTemplateElementTypes.URL_VIEW_NO_QUOTES)
      return new Jinja2UrlViewImpl(node, false);
    if (type ==DjangoTemplateElementTypes.URL_VIEW_IN_QUOTES)
      return new Jinja2UrlViewImpl(node, true);
    if (type == DjangoTemplateElementTypes.URL_TAG_ARGUMENT)
      return new Jinja2UrlArgument(node);
    if (type == DjangoTemplateElementTypes.URL_TAG_ARGUMENT_NAME)
      return new Jinja2UrlArgumentName(node);
    if (type == DjangoTemplateElementTypes.URL_TAG_ARGUMENT_VALUE)
      return new Jinja2UrlArgumentValue(node);
    // Jinja2 string nodes are wrapped in a Django-specific literal class here, before the base
    // factory is reached.
    if (type == Jinja2TemplateElementTypes.STRING)
      return new DjangoStringLiteralImpl(node);

    if (type == DjangoTemplateElementTypes.PARTIAL_TAG)
      return new DjangoPartialTag(node);
    if (type == DjangoTemplateElementTypes.PARTIALDEF_TAG)
      return new DjangoPartialdefTag(node);
    if (type == DjangoTemplateElementTypes.PARTIAL_NAME)
      return new DjangoPartialNameImpl(node);

    // Fallback for every type not matched above, including END_PARTIALDEF_TAG.
    return Companion.create(node);
  }

}
