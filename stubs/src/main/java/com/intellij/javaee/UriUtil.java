// Stand-in for the IDE host: URI helpers
package com.intellij.javaee;

public class UriUtil {
  /** The file that uri names relative to the folder of file; null when there is none. */
  public static com.intellij.openapi.vfs.VirtualFile findRelative(String uri, com.intellij.psi.PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile virtualFile = file.getVirtualFile();
    com.intellij.openapi.vfs.VirtualFile parent = virtualFile == null ? null : virtualFile.getParent();
    return parent == null ? null : parent.findFileByRelativePath(uri);
  }
}
