// Stand-in for the IDE host: a rule of the usage view that hides some usages.
package com.intellij.usages.rules;

import com.intellij.usages.Usage;
import com.intellij.usages.UsageTarget;

public interface UsageFilteringRule {
  /** The rule's id, by which the usage view turns it on and off. */
  default String getRuleId() {
    return getClass().getName();
  }

  /** Whether [usage] stays shown among the usages of [targets]. */
  boolean isVisible(Usage usage, UsageTarget[] targets);
}
