// Stand-in for the IDE host (the Python plug-in): the variables a template is rendered with.
package com.jetbrains.python.templateLanguages;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

import java.util.Collection;

public interface TemplateContextProvider {
  ExtensionPointName<TemplateContextProvider> EP_NAME =
    new ExtensionPointName<>("Pythonid.templateContextProvider", TemplateContextProvider.class);

  /** The template's variables, or null when this provider knows none for it. */
  Collection<LookupElement> getTemplateContext(PsiFile template);
}
