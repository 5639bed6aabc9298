// Stand-in for the IDE host (the Python plug-in): the wizard's check that the chosen template engine is installed.
package com.jetbrains.python.templateLanguages;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.projectRoots.Sdk;

public class PyTemplatesUtil {
  /** A warning about the chosen template engine, or null when there is none to give (none here). */
  public static ValidationResult checkInstalled(Sdk sdk, TemplateLanguagePanel templatesPanel, String prefix) {
    return null;
  }
}
