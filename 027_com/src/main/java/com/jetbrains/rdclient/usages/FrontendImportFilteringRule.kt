/*
 * Frontend import filtering rule that delegates both availability and per-usage visibility to the
 * backend rule identified by the import rule id.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.impl.rules.ImportUsageFilteringRule
import com.intellij.usages.rules.ImportFilteringRule

class FrontendImportFilteringRule: ImportFilteringRule() {
  override fun isAvailable(project: Project): Boolean = isAvailableOnBackend(project, ImportUsageFilteringRule.RULE_ID)

  override fun isVisible(usage: Usage): Boolean = isVisibleByBackendFilter(usage, ImportUsageFilteringRule.RULE_ID)
}
