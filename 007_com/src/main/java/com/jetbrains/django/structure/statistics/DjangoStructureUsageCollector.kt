/*
 * Records user interactions with the Django structure tree and its promotion popup as
 * usage-statistics events. Each public method logs exactly one pre-registered event for the given
 * project. Enum and boolean values are passed in the same order in which that event's fields were
 * declared.
 */
package com.jetbrains.django.structure.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.django.structure.data.DjangoComponentType
import com.jetbrains.django.structure.model.DjangoStructureGroupType
import com.jetbrains.django.structure.ui.DjangoStructurePromotionService

object DjangoStructureUsageCollector : CounterUsagesCollector() {

  /**
   * The version number is sent with every event in this group.
   */
  private val GROUP = EventLogGroup("django.structure.usage", 4)

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * These two events carry no fields, so they count only how often nodes are expanded or
   * collapsed, not which nodes.
   */
  private val NODE_EXPANDED_EVENT = GROUP.registerEvent("tree.node.expanded")
  private val NODE_COLLAPSED_EVENT = GROUP.registerEvent("tree.node.collapsed")

  /**
   * This field is shared by the navigation event and the visibility event, so both report values
   * from the same DjangoComponentType enum.
   */
  private val COMPONENT_TYPE = EventFields.Enum<DjangoComponentType>("component_type")

  private val NODE_NAVIGATE_TO_SOURCES_EVENT = GROUP.registerEvent("tree.node.navigate.to.sources", COMPONENT_TYPE)

  private val GROUP_TYPE = EventFields.Enum<DjangoStructureGroupType>("group_type")

  private val GROUP_TYPE_CHANGED_EVENT = GROUP.registerEvent("tree.group.by.changed", GROUP_TYPE)

  private val VISIBILITY_TYPE = EventFields.Boolean("is_visible")

  /**
   * The field order fixed here determines the argument order in log: component type first, then
   * the visibility flag.
   */
  private val COMPONENT_GROUP_VISIBILITY_CHANGED_EVENT = GROUP.registerEvent("tree.group.visibility.changed", COMPONENT_TYPE, VISIBILITY_TYPE)

  private val PROMOTION_REASON = EventFields.Enum<DjangoStructurePromotionService.PromotionReason>("promotion_reason")

  private val PROMOTION_SHOWN_EVENT = GROUP.registerEvent("promotion.happened", PROMOTION_REASON)

  /**
   * This uses the same reason field as the shown event, so both promotion events record which
   * PromotionReason applied.
   */
  private val DJANGO_STRUCTURE_OPENED_BECAUSE_OF_PROMOTION_EVENT = GROUP.registerEvent("promotion.success", PROMOTION_REASON)

  fun onAnyNodeExpanded(project: Project) {
    NODE_EXPANDED_EVENT.log(project)
  }

  fun onAnyNodeCollapsed(project: Project) {
    NODE_COLLAPSED_EVENT.log(project)
  }

  fun onNavigateToSources(project: Project, componentType: DjangoComponentType) {
    NODE_NAVIGATE_TO_SOURCES_EVENT.log(project, componentType)
  }

  fun onGroupTypeChanged(project: Project, groupType: DjangoStructureGroupType) {
    GROUP_TYPE_CHANGED_EVENT.log(project, groupType)
  }

  /**
   * The visibility flag is logged as given, so both hiding and showing a group produce an event.
   */
  fun onComponentGroupVisibilityChanged(project: Project, componentType: DjangoComponentType, isVisible: Boolean) {
    COMPONENT_GROUP_VISIBILITY_CHANGED_EVENT.log(project, componentType, isVisible)
  }

  fun onPromotionPopupShown(project: Project, promotionReason: DjangoStructurePromotionService.PromotionReason) {
    PROMOTION_SHOWN_EVENT.log(project, promotionReason)
  }

  fun onDjangoStructureOpenedBecauseOfPromotion(project: Project, promotionReason: DjangoStructurePromotionService.PromotionReason) {
    DJANGO_STRUCTURE_OPENED_BECAUSE_OF_PROMOTION_EVENT.log(project, promotionReason)
  }
}
