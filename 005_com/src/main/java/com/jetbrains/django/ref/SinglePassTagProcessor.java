package com.jetbrains.django.ref;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.model.TagLibrary;
import org.jetbrains.annotations.NotNull;

/**
 * Hands each tag that is still open once to {@link #process(DjangoTagElementImpl)}; closed tags are passed over.
 */
public abstract class SinglePassTagProcessor implements TagLibrary.OpenTagProcessor {
  private DjangoTagElementImpl myLast;

  @Override
  public boolean process(@NotNull DjangoTagName element, boolean open) {
    if (!open) return true;
    DjangoTagElementImpl tag = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);
    if (tag == null || tag == myLast) return true;
    myLast = tag;
    return process(tag);
  }

  public abstract boolean process(DjangoTagElementImpl tag);
}
