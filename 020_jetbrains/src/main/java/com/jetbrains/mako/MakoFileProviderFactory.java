/*
 * Gives every file handed to this factory a MakoFileViewProvider, which holds both the Mako tree
 * and the tree for the surrounding markup language.
 */
package com.jetbrains.mako;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

public class MakoFileProviderFactory implements FileViewProviderFactory {
  @Override
  public FileViewProvider createFileViewProvider(VirtualFile file, Language language, PsiManager manager, boolean physical) {
   // The language argument is not used, because the provider works out its own pair of languages.
   return new MakoFileViewProvider(manager, file, physical);
  }
}
