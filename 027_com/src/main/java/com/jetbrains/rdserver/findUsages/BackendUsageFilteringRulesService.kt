/*
 * A project-level service that maps the filtering-rule IDs the backend can evaluate to
 * BackendFilteringRule implementations. It also publishes to the client model which of those rules
 * the platform offers for the project. refreshAvailableFilteringRules writes the list that
 * getAvailableRuleIds later reads back, so the read returns an empty set until the refresh has run
 * for the session.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.usages.impl.rules.ImportUsageFilteringRule
import com.intellij.usages.impl.rules.UsageFilteringRules
import com.intellij.usages.impl.rules.UsageInGeneratedCodeFilteringRule
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.ide.model.findUsagesHost
import com.jetbrains.rdserver.core.protocolModel

@Service(Service.Level.PROJECT)
class BackendUsageFilteringRulesService(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): BackendUsageFilteringRulesService = project.service()
  }

  private val isGeneratedFilteringRule = UsageInGeneratedCodeFilteringRule(project)

  /**
   * Only these two rule IDs can be evaluated on the backend; a requested ID outside this map is
   * never filtered.
   */
  private val supportedFilteringRules: Map<String, BackendFilteringRule> = mapOf(
    UsageInGeneratedCodeFilteringRule.RULE_ID to BackendFilteringRule { usage, targets ->
      isGeneratedFilteringRule.isVisible(usage, targets)
    },
    ImportUsageFilteringRule.RULE_ID to BackendFilteringRule { usage, targets ->
      ImportUsageFilteringRule.isVisible(usage, targets)
    }
  )

  @RequiresEdt(generateAssertion = false)
  fun refreshAvailableFilteringRules(session: ClientProjectSession) {
    val rootModel = session.protocolModel.findUsagesHost
    // Keeps the platform's rule order, dropping rules that have no backend implementation.
    val availableFilteringRules =
      UsageFilteringRules
        .platformUsageFilteringRules(project)
        .mapNotNull {
          val ruleId = it.ruleId
          return@mapNotNull if (ruleId in supportedFilteringRules.keys) ruleId else null
        }

    if (LOG.isDebugEnabled) {
      LOG.debug("Available filtering rules on the backend: $availableFilteringRules")
    }

    rootModel.availableFilteringRuleIDs.set(availableFilteringRules)
  }

  @RequiresEdt(generateAssertion = false)
  fun getAvailableRuleIds(session: ClientProjectSession): Set<String> {
    val rootModel = session.protocolModel.findUsagesHost
    // When the list was never set, valueOrNull is null and an empty set is returned.
    return rootModel.availableFilteringRuleIDs.valueOrNull
      ?.toHashSet()
      ?: emptySet()
  }

  /**
   * Returns null for an unsupported ID; the caller then logs a warning and filters nothing.
   */
  fun getFilteringRule(ruleId: String): BackendFilteringRule? = supportedFilteringRules[ruleId]
}
