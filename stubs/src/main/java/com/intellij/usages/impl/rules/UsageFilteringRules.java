// Stand-in for the IDE host: the usage view's own filtering rules.
package com.intellij.usages.impl.rules;

import com.intellij.openapi.project.Project;
import com.intellij.usages.rules.UsageFilteringRule;

import java.util.List;

public final class UsageFilteringRules {
  public static List<UsageFilteringRule> platformUsageFilteringRules(Project project) {
    return List.of(new UsageInGeneratedCodeFilteringRule(project), ImportUsageFilteringRule.INSTANCE);
  }
}
