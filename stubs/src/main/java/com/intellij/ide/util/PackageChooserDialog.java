// Stand-in for the IDE host: the Java package chooser (no Java packages here: nothing is chosen).
package com.intellij.ide.util;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiPackage;

public class PackageChooserDialog {
  public PackageChooserDialog(String title, Module module) {
  }

  public void selectPackage(String qualifiedName) {
  }

  public boolean showAndGet() {
    return false;
  }

  public PsiPackage getSelectedPackage() {
    return null;
  }
}
