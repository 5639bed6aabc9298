package com.jetbrains.rdclient.usages

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.UsagePresentation
import com.intellij.usages.rules.MergeableUsage
import com.jetbrains.rd.ide.model.RdMergeableUsage
import com.jetbrains.rd.ide.model.RdUsage
import com.jetbrains.rd.ide.model.RdUsageBase
import com.jetbrains.rd.ide.model.RdUsagePosition
import com.jetbrains.rd.ide.model.findUsagesHost
import com.jetbrains.rdclient.client.frontendProjectSessionOrNull
import com.jetbrains.rdclient.client.protocolModel
import java.awt.Color
import java.awt.Font

/**
 * A usage the backend found, as the frontend's usage view holds it: its model, whose index keys it in the session, and the
 * session's filters, which say whether a backend rule hides it.
 */
abstract class FrontendUsageBase internal constructor(open val model: RdUsageBase, internal val filters: FrontendUsageFilters) : Usage {
  val index: Int get() = model.index
}

/** A usage with no position in a document, shown by its display name. */
class FrontendUsage internal constructor(override val model: RdUsage, filters: FrontendUsageFilters) : FrontendUsageBase(model, filters) {
  override fun getPresentation(): UsagePresentation = FrontendUsagePresentation(model)
}

/** A usage at a position in a document; the usages on its line are merged into its row. */
class FrontendMergeableUsage internal constructor(override val model: RdMergeableUsage, filters: FrontendUsageFilters)
  : FrontendUsageBase(model, filters), MergeableUsage {
  private val mergedUsages = ArrayList<FrontendMergeableUsage>()

  val position: RdUsagePosition get() = model.position

  /** The row's offset: that of its first occurrence. */
  val mergedOffset: Int get() = mergedUsages.minOfOrNull { it.position.startOffset }?.coerceAtMost(position.startOffset) ?: position.startOffset

  override fun merge(other: MergeableUsage): Boolean {
    if (other !is FrontendMergeableUsage || other.position.documentMoniker != position.documentMoniker || other.position.line != position.line) {
      return false
    }
    mergedUsages.add(other)
    return true
  }

  override fun reset() = mergedUsages.clear()

  override fun getPresentation(): UsagePresentation = FrontendMergeableUsagePresentation(model, mergedUsages)
}

internal fun getPosition(usage: RdMergeableUsage): RdUsagePosition = usage.position

/** The column a merged row shows: its first occurrence's. */
internal fun getMergedColumn(current: RdMergeableUsage, mergedList: List<RdMergeableUsage>): Int =
  mergedList.minOfOrNull { it.position.column }?.coerceAtMost(current.position.column) ?: current.position.column

internal val regularStyle = TextAttributes()
internal val boldStyle = TextAttributes(null, null, Font.BOLD)
internal val hintStyle = TextAttributes(Color.GRAY, null, Font.PLAIN)
internal val errorStyle = TextAttributes(Color.RED, null, Font.PLAIN)

/** Whether the backend evaluates the rule [ruleId] for this project's usage views (none without a backend). */
internal fun isAvailableOnBackend(project: Project, ruleId: String): Boolean {
  val session = project.frontendProjectSessionOrNull ?: return false
  return session.protocolModel.findUsagesHost.availableFilteringRuleIDs.valueOrNull?.contains(ruleId) == true
}

/** False for a backend usage that the backend's rule [ruleId] hides; a usage found here is the local rules' to judge. */
internal fun isVisibleByBackendFilter(usage: Usage, ruleId: String): Boolean =
  usage !is FrontendUsageBase || !usage.filters.isFilteredOut(ruleId, usage.index)
