/*
 * Frontend generated-source filter backed by the backend rule with the generated-code rule id. It
 * is available only when isAvailableOnBackend allows it, and a usage counts as generated exactly
 * when that backend filter would not show it.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.impl.rules.UsageInGeneratedCodeFilteringRule
import com.intellij.usages.rules.GeneratedSourceUsageFilter

class FrontendGeneratedSourceUsageFilter: GeneratedSourceUsageFilter {
  override fun isAvailable(project: Project): Boolean = isAvailableOnBackend(project, UsageInGeneratedCodeFilteringRule.RULE_ID)

  override fun isGeneratedSource(usage: Usage, project: Project): Boolean =
    !isVisibleByBackendFilter(usage, UsageInGeneratedCodeFilteringRule.RULE_ID)
}
