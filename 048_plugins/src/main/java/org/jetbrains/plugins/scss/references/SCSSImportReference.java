/*
 * Resolves the path in an SCSS import string to a partial file relative to the importing file's
 * directory, returning its PSI file or null. It offers no completion variants, and its range spans
 * the whole string element.
 */
package org.jetbrains.plugins.scss.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssString;

import org.jetbrains.annotations.NotNull;

public class SCSSImportReference extends PsiReferenceBase<CssString> {
  public SCSSImportReference(@NotNull CssString element) {
    super(element);
  }

  public PsiElement resolve() {
    // Any missing link (an invalid element, no containing file, no directory or no virtual file)
    // ends resolution with null rather than an exception.
    if (!myElement.isValid()) return null;

    String href = myElement.getValue();

    PsiFile psiFile = myElement.getContainingFile();
    if (psiFile == null) return null;

    PsiDirectory parent = psiFile.getContainingDirectory();
    if (parent == null) return null;

    VirtualFile virtualFile = parent.getVirtualFile();
    if (virtualFile == null) return null;

    VirtualFile file = virtualFile;
    // The prefix keeps its trailing slash, so joining prefix and suffix gives back the directory
    // part unchanged.
    int lastSlash = href.lastIndexOf('/');
    final String prefix = lastSlash != -1 ? href.substring(0, lastSlash + 1) : "";
    final String suffix = lastSlash != -1 ? href.substring(lastSlash + 1) : href;

    // Sass partials: an explicit underscore name first, then the name with an underscore prepended
    if (suffix.startsWith("_")) {
      // Example: href "_base" tries "_base.scss" here and, if that is absent, "__base.scss" below.
      VirtualFile foundFile = file.findFileByRelativePath(href + "." + "scss");
      if (foundFile != null) return myElement.getManager().findFile(foundFile);
    }
    // Example: "mixins/grid" splits into "mixins/" and "grid" and is looked up as
    // "mixins/_grid.scss"; a file named without the underscore is never tried.
    VirtualFile foundFile = file.findFileByRelativePath(prefix + "_" + suffix +
      "." + "scss");
    if (foundFile != null) return myElement.getManager().findFile(foundFile);

    return null;
  }

  @NotNull
  public Object[] getVariants() {
    return new Object[0];
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    return new TextRange(0, myElement.getTextLength());
  }
}
