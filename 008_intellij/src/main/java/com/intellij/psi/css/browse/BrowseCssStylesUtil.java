package com.intellij.psi.css.browse;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/**
 * Helpers of the style browser.
 */
public final class BrowseCssStylesUtil {
  private BrowseCssStylesUtil() {
  }

  /** Where a file is, as shown next to its items: its path, or its name for a file that is not on disk. */
  public static String getFilePathPresentation(PsiFile file) {
    if (file == null) return null;
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null ? virtualFile.getPath() : file.getName();
  }
}
