package com.jetbrains.django.lang.template.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;

import org.jetbrains.annotations.NonNls;

/**
 * A token type of the text around the Django constructs (the template's data language, e.g. HTML).
 */
public class DjangoOuterElementType extends IElementType {
  public DjangoOuterElementType(@NonNls String debugName) {
    super(debugName, DjangoTemplateLanguage.INSTANCE);
  }
}
