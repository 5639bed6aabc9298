// Stand-in for the IDE host: paths between files and folders.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.PsiFileSystemItem;

import java.nio.file.Path;

public class PsiFileSystemItemUtil {
  /** The path of the destination relative to the source folder; null where either is missing. */
  public static String getRelativePath(PsiFileSystemItem src, PsiFileSystemItem dst) {
    if (src == null || dst == null || src.getVirtualFile() == null || dst.getVirtualFile() == null) return null;
    return Path.of(src.getVirtualFile().getPath()).relativize(Path.of(dst.getVirtualFile().getPath())).toString().replace('\\', '/');
  }
}
