// Stand-in for the IDE host: the Java PSI's entry (no Java plug-in here, so no class is found).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class JavaPsiFacade {
  private static final JavaPsiFacade INSTANCE = new JavaPsiFacade();

  public static JavaPsiFacade getInstance(Project project) {
    return INSTANCE;
  }

  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    return null;
  }

  public PsiPackage findPackage(String qualifiedName) {
    return null;
  }
}
