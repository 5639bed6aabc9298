package com.jetbrains.django.lang.template.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;

/**
 * A parsed Django template.
 */
public class DjangoTemplateFile extends PsiFileBase {
  public DjangoTemplateFile(FileViewProvider viewProvider) {
    super(viewProvider, DjangoTemplateLanguage.INSTANCE);
  }

  @Override
  public String toString() {
    return "DjangoTemplateFile:" + getName();
  }
}
