// Stand-in for the IDE host (the Python plug-in): finds an installed package by name.
package com.jetbrains.python;

import com.jetbrains.python.packaging.PyPackage;

import java.util.List;

public class PyPsiPackageUtil {
  public static PyPackage findPackage(List<? extends PyPackage> packages, String name) {
    for (PyPackage pkg : packages) if (name.equalsIgnoreCase(pkg.getName())) return pkg;
    return null;
  }
}
