/*
 * Turns an area's elements into tree nodes. Nested areas, suites, plans and runs each get their
 * own node kind, and every node is handed the same filter list. The filtering in getChildren
 * therefore applies again at every level below this one.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestManagementArea
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import javax.swing.Icon

/**
 * An area (the connection's project, or one of its groups of suites, plans and runs): its elements in their order.
 */
internal class TestManagementAreaTreeNode(
  project: Project?,
  connectionDescriptor: TmsConnectionDescriptor,
  childFilters: List<TmsElementsFilter>,
  item: TestManagementArea,
) : FilteringIdentifiableTmsTreeNode<TestManagementArea>(project, connectionDescriptor, childFilters, item) {
  /**
   * New nodes are built on each call. mapNotNull drops an element of any other kind, so it never
   * shows in the tree even if every filter would let it display.
   */
  override fun getFilterableChildren(): Collection<TmsTreeNode<out IdentifiableTestSpecificationElement>> =
    item.elements.mapNotNull {
      when (it) {
        is TestManagementArea -> TestManagementAreaTreeNode(myProject, connectionDescriptor, elementsFilters, it)
        is TestSuite -> TestSuiteTreeNode(myProject, connectionDescriptor, elementsFilters, it)
        is TestPlan -> TestPlanTreeNode(myProject, connectionDescriptor, elementsFilters, it)
        is TestRun -> TestRunTreeNode(myProject, connectionDescriptor, elementsFilters, it)
        else -> null
      }
    }

  /**
   * The base class's update shows this icon next to the area's title.
   */
  override val defaultIcon: Icon = AllIcons.Nodes.Folder
}
