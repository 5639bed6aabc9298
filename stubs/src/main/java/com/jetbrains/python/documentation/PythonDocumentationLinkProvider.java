// Stand-in for the IDE host (the Python plug-in): gives the web address of an element's external documentation.
package com.jetbrains.python.documentation;

import com.intellij.psi.PsiElement;

public interface PythonDocumentationLinkProvider {
  String getExternalDocumentationUrl(PsiElement element, PsiElement originalElement);
}
