// Stand-in for the IDE host (the Python plug-in): says which of Python's inspections and annotators run on a file of a
// language (Pythonid.visitorFilter, by language).
package com.jetbrains.python.psi;

import com.intellij.psi.PsiFile;

public interface PythonVisitorFilter {
  boolean isSupported(Class visitorClass, PsiFile file);
}
