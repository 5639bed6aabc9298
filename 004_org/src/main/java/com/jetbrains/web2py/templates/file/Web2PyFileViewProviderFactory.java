/*
 * Factory that gives every file it is asked for a Web2PyFileViewProvider. It ignores the requested
 * language and passes eventSystemEnabled on as the provider's physical flag.
 */
package com.jetbrains.web2py.templates.file;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class Web2PyFileViewProviderFactory implements FileViewProviderFactory {
  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile virtualFile,
                                                 Language language,
                                                 @NotNull PsiManager psiManager,
                                                 boolean eventSystemEnabled) {
    // Because eventSystemEnabled becomes the physical flag, a file created without events gets a
    // non-physical provider.
    return new Web2PyFileViewProvider(psiManager, virtualFile, eventSystemEnabled);
  }
}
