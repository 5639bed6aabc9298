/*
 * Adds to the result set each file that the imports of a standalone CSS file resolve to, reusing
 * the import walk from CssRelatedToHtmlFilesContributor.
 */
package com.intellij.navigation;

import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssStylesheet;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CssRelatedFilesContributor implements RelatedFilesContributor {
  public void fillRelatedFiles(@NotNull PsiFile file, @NotNull Set<PsiFile> resultSet) {
    // The cast relies on isAvailable having accepted the file as a CssFile first.
    final CssFile cssFile = (CssFile)file;
    final CssStylesheet stylesheet = cssFile.getStylesheet();
    if (stylesheet != null) {
      CssRelatedToHtmlFilesContributor.processImports ( stylesheet, resultSet );
    }
  }

  public boolean isAvailable(@NotNull PsiFile file) {
    // A null context excludes CSS embedded in a host element of another file.
    return file instanceof CssFile && file.getContext() == null;
  }
}
