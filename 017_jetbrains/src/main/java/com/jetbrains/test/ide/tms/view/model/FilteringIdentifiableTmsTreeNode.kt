package com.jetbrains.test.ide.tms.view.model

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * A node whose children are shown when every filter lets them be displayed, or when they hold children that are shown
 * (a suite or area stays as the path to the cases that pass).
 */
sealed class FilteringIdentifiableTmsTreeNode<T : IdentifiableTestSpecificationElement>(
  project: Project?,
  connectionDescriptor: TmsConnectionDescriptor,
  val elementsFilters: List<TmsElementsFilter>,
  item: T,
) : ImportedIdentifiableTmsTreeNode<T>(project, connectionDescriptor, item) {

  abstract fun getFilterableChildren(): Collection<TmsTreeNode<out IdentifiableTestSpecificationElement>>

  override fun getChildren(): MutableCollection<out TmsTreeNode<*>> =
    getFilterableChildren().filter { node ->
      elementsFilters.all { filter -> with(filter) { node.item.canDisplay } } ||
      node is FilteringIdentifiableTmsTreeNode<*> && node.getChildren().isNotEmpty()
    }.toMutableList()
}
