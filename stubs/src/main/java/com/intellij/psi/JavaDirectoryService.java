// Stand-in for the IDE host: the Java package of a directory (no Java packages here).
package com.intellij.psi;

public class JavaDirectoryService {
  private static final JavaDirectoryService INSTANCE = new JavaDirectoryService();

  public static JavaDirectoryService getInstance() {
    return INSTANCE;
  }

  public PsiPackage getPackage(PsiDirectory directory) {
    return null;
  }
}
