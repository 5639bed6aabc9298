package com.jetbrains.django.lang.template.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;

/**
 * A parsed Django template.
 */
public class DjangoTemplateFile extends PsiFileBase {
  public DjangoTemplateFile(FileViewProvider viewProvider) {
    super(viewProvider, DjangoTemplateLanguage.INSTANCE);
  }

  /** A template of a dialect of the Django template language (e.g. Jinja2). */
  public DjangoTemplateFile(FileViewProvider viewProvider, Language language) {
    super(viewProvider, language);
  }

  @Override
  public String toString() {
    return "DjangoTemplateFile:" + getName();
  }
}
