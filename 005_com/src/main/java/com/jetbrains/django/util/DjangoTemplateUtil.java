package com.jetbrains.django.util;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers over the tags of a template.
 */
public class DjangoTemplateUtil {
  private DjangoTemplateUtil() {
  }

  @Nullable
  public static DjangoTagName getTagNameElement(@Nullable DjangoTagElementImpl tag) {
    return tag == null ? null : PsiTreeUtil.findChildOfType(tag, DjangoTagName.class);
  }

  @Nullable
  public static String getTagName(@Nullable DjangoTagElementImpl tag) {
    DjangoTagName name = getTagNameElement(tag);
    return name == null ? null : name.getTagName();
  }
}
