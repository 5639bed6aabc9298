// Stand-in for the IDE host: a language's or client's say in the usage view's "hide imports" rule (extension point importFilteringRule).
package com.intellij.usages.rules;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.usages.Usage;

public abstract class ImportFilteringRule {
  public static final ExtensionPointName<ImportFilteringRule> EP_NAME = ExtensionPointName.create("com.intellij.importFilteringRule");

  /** Whether this rule has a say in [project]. */
  public boolean isAvailable(Project project) {
    return true;
  }

  /** False for a usage in an import statement. */
  public abstract boolean isVisible(Usage usage);
}
