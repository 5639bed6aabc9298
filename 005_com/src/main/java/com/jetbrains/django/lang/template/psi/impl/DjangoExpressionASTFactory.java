/*
 * Maps each Django template AST node to the PSI element class for its element type. The node's
 * type is compared by identity against the constants in DjangoTemplateElementTypes, and the first
 * match picks the wrapper. Expression nodes get the impl classes, tag nodes get the tag classes,
 * and any other type falls through to a generic typed wrapper, so the method never returns null.
 */
package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.django.lang.template.psi.TypedASTWrapperPsiElement;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;
import com.jetbrains.django.lang.template.tags.DjangoBlockTransTag;
import com.jetbrains.django.lang.template.tags.DjangoCycleTag;
import com.jetbrains.django.lang.template.tags.DjangoFilterTag;
import com.jetbrains.django.lang.template.tags.DjangoForTag;
import com.jetbrains.django.lang.template.tags.DjangoIfTag;
import com.jetbrains.django.lang.template.tags.DjangoIncludeExtendsTag;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.lang.template.tags.DjangoRegroupTag;
import com.jetbrains.django.lang.template.tags.DjangoStaticPrefixTag;
import com.jetbrains.django.lang.template.tags.DjangoTag;
import com.jetbrains.django.lang.template.tags.DjangoUrlTag;
import com.jetbrains.django.lang.template.tags.DjangoWithTag;

/**
 * Implements DjangoTemplateElementTypes only so that the constants such as VAR and IF_TAG can be
 * written without qualification.
 */
public class DjangoExpressionASTFactory implements DjangoTemplateElementTypes {
  /**
   * Takes a node from the template tree and returns a new PSI object wrapping it. A fresh object
   * is built on each call, and nothing is cached here.
   */
  public static PsiElement create(final ASTNode node) {
    // The type is read once and then compared with ==. This works because every element type is a
    // single shared instance.
    final IElementType type = node.getElementType();

    // Each type has at most one branch, so the order of these checks does not change the result.
    // Adding a new node type means adding one line anywhere before the fallback.
    if (type == TAG_NAME) return new DjangoTagNameImpl(node);
    if (type == FILTER_NAME) return new DjangoFilterNameImpl(node);

    if (type == VAR) return new DjangoVariableReferenceImpl(node);
    if (type == MEMBER) return new DjangoMemberExpressionImpl(node);
    if (type == RELATION) return new RelationExpressionImpl(node);
    if (type == IN) return new InExpressionImpl(node);
    if (type == NOT) return new NotExpressionImpl(node);
    if (type == FROM) return new DjangoFromExpressionImpl(node);

    if (type == MEMBER_NAME) return new DjangoMemberNameImpl(node);
      
    if (type == FILTER) return new DjangoFilterImpl(node);
    if (type == FILTERS) return new DjangoFiltersImpl(node);
    if (type == NAMED_EXPR) return new DjangoNamedExpressionImpl(node);

    if (type == LOGICAL) return new DjangoLogicalExpressionImpl(node);
    if (type == STRING) return new DjangoStringLiteralImpl(node);
    if (type == NUMBER) return new DjangoIntLiteralImpl(node);

    // The tag nodes that have dedicated classes. Tags without a special type arrive as TAG and get
    // the general DjangoTag below.
    if (type == IF_TAG) return new DjangoIfTag(node);
    if (type == FOR_TAG) return new DjangoForTag(node);
    if (type == FILTER_TAG) return new DjangoFilterTag(node);
    if (type == INCLUDE_EXTENDS_TAG) return new DjangoIncludeExtendsTag(node);
    if (type == WITH_TAG) return new DjangoWithTag(node);
    if (type == CYCLE_TAG) return new DjangoCycleTag(node);
    if (type == REGROUP_TAG) return new DjangoRegroupTag(node);
    if (type == BLOCKTRANS_TAG) return new DjangoBlockTransTag(node);
    if (type == LOAD_TAG) return new DjangoLoadTag(node);
    if (type == URL_TAG) return new DjangoUrlTag(node);
    if (type == BLOCK_TAG) return new DjangoBlockTag(node);
    if (type == TAG) return new DjangoTag(node);
    // STATIC_PREFIX is treated as a tag and wrapped in a tag class, not an expression impl.
    if (type == STATIC_PREFIX) return new DjangoStaticPrefixTag(node);

    if (type == BLOCK_NAME) return new DjangoBlockNameImpl(node);

    if (type == URL_NAME) return new DjangoUrlNameImpl(node);
    if (type == URL_VIEW) return new DjangoUrlViewImpl(node);
    
    // Fallback for any type not matched above. It covers XML_TAG, ASSIGNMENT, END_BLOCK_TAG and
    // types from other sets, and gives them a plain wrapper that still reports its element type.
    return new TypedASTWrapperPsiElement(node);
  }
}
