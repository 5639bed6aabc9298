/*
 * Tree node for a test plan whose children are its test cases, each kept only when every filter
 * lets it display.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestPlan
import javax.swing.Icon

internal class TestPlanTreeNode(
  project: Project?,
  connectionDescriptor: TmsConnectionDescriptor,
  childFilters: List<TmsElementsFilter>,
  item: TestPlan,
) : FilteringIdentifiableTmsTreeNode<TestPlan>(project, connectionDescriptor, childFilters, item) {
  /**
   * Each case node keeps the default showSteps of false, so a plan never lists steps under its
   * cases.
   */
  override fun getFilterableChildren(): Collection<TmsTreeNode<out IdentifiableTestSpecificationElement>> =
    item.testCases.map { TestCaseTreeNode(myProject, connectionDescriptor, it) }

  override val defaultIcon: Icon = TestManagementIcons.TmsTestPlan
}
