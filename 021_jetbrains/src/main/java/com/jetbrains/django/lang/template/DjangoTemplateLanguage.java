package com.jetbrains.django.lang.template;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import org.jetbrains.annotations.Nullable;

/**
 * The Django template language.
 */
public class DjangoTemplateLanguage extends PythonTemplateLanguage {
  public static final DjangoTemplateLanguage INSTANCE = new DjangoTemplateLanguage();

  private DjangoTemplateLanguage() {
    super("DjangoTemplate");
  }

  @Override
  public String getTemplateLanguageName() {
    return "Django";
  }

  /** The Django template tree of a file viewed as a Django template, else null. */
  @Nullable
  public static PsiFile getDjangoTemplateFile(PsiFile file) {
    return file.getViewProvider().getPsi(INSTANCE);
  }
}
