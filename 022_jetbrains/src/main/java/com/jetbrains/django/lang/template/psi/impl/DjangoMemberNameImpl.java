package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.django.lang.template.ref.DjangoQualifiedMemberReference;
import com.jetbrains.django.ref.TypedReference;

/**
 * The name after the dot of a member expression.
 */
public class DjangoMemberNameImpl extends DjangoElementImpl {
  public DjangoMemberNameImpl(ASTNode node) {
    super(node);
  }

  /** The member, through the type of what stands before the dot. */
  @Override
  public TypedReference getReference() {
    return new DjangoQualifiedMemberReference(this);
  }
}
