// Stand-in for the JavaScript plug-in: the minified-file check.
package com.intellij.lang.javascript;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class JSMinifiedFileUtil {
  public static boolean isFileMinified(VirtualFile file, Project project) {
    return false;
  }
}
