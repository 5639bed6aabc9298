package com.jetbrains.django.lang.template.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;

import org.jetbrains.annotations.NonNls;

/**
 * A token or node type of the Django template language.
 */
public class DjangoElementType extends IElementType {
  public DjangoElementType(@NonNls String debugName) {
    super(debugName, DjangoTemplateLanguage.INSTANCE);
  }
}
