/*
 * Turns one usage plus a grouping rule id into a usage-tree node. Its text comes from
 * getGroupText, falling back to the rule id, and its priority from getUsageGroupPriority.
 * Navigation is delegated back to the usage with the usage index, rule id and focus flag. Sorting
 * prefers priority, then text, and equality and hashing use text alone.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import com.intellij.usages.UsageGroup
import com.intellij.usages.UsageViewSettings
import com.jetbrains.rd.ide.model.FindUsagesModel
import com.jetbrains.rd.ide.model.RdUsageGroupNavigationData
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.reactive.valueOrThrow
import javax.swing.Icon

internal class FrontendUsageGroup(
  val project: Project,
  val usageViewSettings: UsageViewSettings,
  val usagesModel: FindUsagesModel,
  val usage: FrontendUsageBase,
  val groupingRuleId: String,
  startLevel: Int,
  endLevel: Int,
  val isNavigatable: Boolean,
  val priorityDependsOnUsages: Boolean,
  var text: String = getGroupText(usage, usageViewSettings, usagesModel, groupingRuleId, startLevel, endLevel) ?: groupingRuleId,
  val priority: Int? = getUsageGroupPriority(usage, groupingRuleId),
  private val isAlphabeticalOrder: Boolean = UsageViewSettings.getInstance().isSortAlphabetically
) : UsageGroup, UiDataProvider {
  override fun getIcon(): Icon? {
    val icon = usage.getGroupIcon(groupingRuleId) ?: return null
    return icon.fromModel()
  }

  override fun getPresentableGroupText(): String = text

  override fun toString(): String = text

  override fun navigate(requestFocus: Boolean) {
    usage.navigateToGroup(createNavigationData(requestFocus))
  }

  override fun canNavigate(): Boolean {
    return isNavigatable && isValid
  }

  override fun canNavigateToSource(): Boolean {
    return isNavigatable && isValid
  }

  private fun createNavigationData(requestFocus: Boolean): RdUsageGroupNavigationData {
    return RdUsageGroupNavigationData(usage.index, groupingRuleId, requestFocus)
  }

  override fun uiDataSnapshot(sink: DataSink) {
    sink[CommonDataKeys.NAVIGATABLE] = this
  }

  /**
   * Against a FrontendStubUsageGroup only the text is compared; any other group type gets -1, so
   * this group sorts before it.
   */
  override fun compareTo(other: UsageGroup?): Int = when (other) {
    is FrontendUsageGroup -> tryCompareByPriority(other) ?: compareByText(other)
    is FrontendStubUsageGroup -> text.compareTo(other.text)
    else -> -1
  }

  private fun tryCompareByPriority(other: FrontendUsageGroup): Int? {
    if (priority != null && other.priority != null) {
      // Subtracting in reverse puts higher priority first: with this at 5 and other at 2, the
      // result is 2 - 5 = -3, so this comes first. A tie or a missing priority returns null and
      // falls back to text.
      val diff = other.priority - priority
      if (diff != 0) return diff
    }

    return null
  }

  private fun compareByText(other: FrontendUsageGroup): Int {
    val textCompare = text.compareTo(other.text)
    if (textCompare == 0) return 0

    // Groups whose text differs are ordered by merged offset, not text, only when all of these
    // hold: sorting is not alphabetical, both usages are mergeable, priority depends on usages,
    // and an enabled grouping rule has id "File". valueOrThrow needs groupingRules to hold a
    // value.
    if (!isAlphabeticalOrder
        && other.usage is FrontendMergeableUsage
        && usage is FrontendMergeableUsage
        && priorityDependsOnUsages
        && (usagesModel.groupingRules.valueOrThrow.items.any { it.enabled.hasTrueValue && it.id == "File" })) {

      val cmp = usage.position.documentMoniker.compareTo(other.usage.position.documentMoniker)
      if (cmp == 0) {
        // Same document: offsets 120 and 40 give 80, so this group sorts after the other.
        return usage.mergedOffset - other.usage.mergedOffset
      }
    }

    return textCompare
  }

  override fun equals(other: Any?): Boolean = when (other) {
    is FrontendUsageGroup -> text == other.text
    is FrontendStubUsageGroup -> text == other.text
    else -> false
  }

  override fun hashCode(): Int = text.hashCode()
}
