/*
 * Builds the view provider for Mako files, so each such file gets the two-language view defined in
 * MakoFileViewProvider instead of a single-language one.
 */
package com.jetbrains.mako;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class MakoFileProviderFactory implements FileViewProviderFactory {
  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull VirtualFile virtualFile,
                                                 Language language,
                                                 @NotNull PsiManager psiManager,
                                                 boolean eventSystemEnabled) {
    // The language argument is ignored, because the provider chooses its own base and template
    // data languages.
    return new MakoFileViewProvider(psiManager, virtualFile, eventSystemEnabled);
  }
}
