package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.lang.template.ref.DjangoNamedUrlReference;

/**
 * The url name of a url tag.
 */
public class DjangoUrlNameImpl extends DjangoElementImpl {
  public DjangoUrlNameImpl(ASTNode node) {
    super(node);
  }

  /** The url() of that name in the module's URL files. */
  @Override
  public PsiReference getReference() {
    return new DjangoNamedUrlReference(StringUtil.unquoteString(getText()), this);
  }
}
