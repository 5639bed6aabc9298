package com.intellij.psi.css.inspections;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

/**
 * Lets a plug-in keep the unused-symbol inspection away from files it knows better about.
 */
public interface UnusedCssSymbolInspectionExclusion {
  ExtensionPointName<UnusedCssSymbolInspectionExclusion> EXTENSION_POINT_NAME =
    new ExtensionPointName<UnusedCssSymbolInspectionExclusion>("com.intellij.css.unusedSymbolInspectionExclusion",
                                                               UnusedCssSymbolInspectionExclusion.class);

  boolean ignoreFile(PsiFile file);
}
