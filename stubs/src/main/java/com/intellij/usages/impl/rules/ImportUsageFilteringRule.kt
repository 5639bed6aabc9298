// Stand-in for the IDE host: the usage view's rule that hides usages in import statements (no language here marks one: all stay).
package com.intellij.usages.impl.rules

import com.intellij.usages.Usage
import com.intellij.usages.UsageTarget
import com.intellij.usages.rules.UsageFilteringRule

object ImportUsageFilteringRule : UsageFilteringRule {
  const val RULE_ID: String = "ImportUsage"

  override fun getRuleId(): String = RULE_ID

  override fun isVisible(usage: Usage, targets: Array<out UsageTarget>): Boolean = true
}
