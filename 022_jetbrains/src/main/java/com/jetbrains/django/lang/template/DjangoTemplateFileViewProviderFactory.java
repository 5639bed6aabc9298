package com.jetbrains.django.lang.template;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the view of a template file: the template tree in the file type's language (Django or Jinja2) and the tree of
 * its data language.
 */
public class DjangoTemplateFileViewProviderFactory implements FileViewProviderFactory {
  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile virtualFile,
                                                 Language language,
                                                 @NotNull PsiManager psiManager,
                                                 boolean eventSystemEnabled) {
    return new DjangoTemplateFileViewProvider(psiManager, virtualFile, eventSystemEnabled, language);
  }
}
