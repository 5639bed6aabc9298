// Stand-in for the IDE host: the directories of Java packages (no Java packages here).
package com.intellij.ide.util;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiDirectory;

public class PackageUtil {
  public static PsiDirectory findPossiblePackageDirectoryInModule(Module module, String packageName) {
    return null;
  }
}
