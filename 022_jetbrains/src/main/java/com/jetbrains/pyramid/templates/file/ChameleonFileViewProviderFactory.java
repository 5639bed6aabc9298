/*
 * Factory the platform calls to make a view provider for a Chameleon file; it always builds the
 * two-tree Chameleon provider, whatever the language argument.
 */
package com.jetbrains.pyramid.templates.file;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the view of a Chameleon template: its own tree and the XML around it.
 */
public class ChameleonFileViewProviderFactory implements FileViewProviderFactory {
  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile virtualFile,
                                                 Language language,
                                                 @NotNull PsiManager psiManager,
                                                 boolean eventSystemEnabled) {
    // eventSystemEnabled is passed as the provider's physical flag.
    return new ChameleonFileViewProvider(psiManager, virtualFile, eventSystemEnabled);
  }
}
