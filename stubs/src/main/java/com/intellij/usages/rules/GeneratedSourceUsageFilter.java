// Stand-in for the IDE host: a language's or client's say in the usage view's "hide usages in generated code" rule (extension point generatedSourceUsageFilter).
package com.intellij.usages.rules;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.usages.Usage;

public interface GeneratedSourceUsageFilter {
  ExtensionPointName<GeneratedSourceUsageFilter> EP_NAME = ExtensionPointName.create("com.intellij.generatedSourceUsageFilter");

  /** Whether this filter has a say in [project]. */
  default boolean isAvailable(Project project) {
    return true;
  }

  boolean isGeneratedSource(Usage usage, Project project);
}
