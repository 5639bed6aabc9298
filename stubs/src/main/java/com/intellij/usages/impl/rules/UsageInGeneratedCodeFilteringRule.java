// Stand-in for the IDE host: the usage view's rule that hides usages in generated code (no file is generated code here: all stay).
package com.intellij.usages.impl.rules;

import com.intellij.openapi.project.Project;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.rules.UsageFilteringRule;

public final class UsageInGeneratedCodeFilteringRule implements UsageFilteringRule {
  public static final String RULE_ID = "UsageInGeneratedCode";

  public UsageInGeneratedCodeFilteringRule(Project project) {
  }

  @Override
  public String getRuleId() {
    return RULE_ID;
  }

  @Override
  public boolean isVisible(Usage usage, UsageTarget[] targets) {
    return true;
  }
}
