/*
 * Models a test suite as a folder node. Its filterable children are its nested suites, which keep
 * the connection and filters, followed by its test cases.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.tests.specification.TestSuite
import javax.swing.Icon

internal class TestSuiteTreeNode(
  project: Project?,
  connectionDescriptor: TmsConnectionDescriptor,
  childFilters: List<TmsElementsFilter>,
  item: TestSuite,
) : FilteringIdentifiableTmsTreeNode<TestSuite>(project, connectionDescriptor, childFilters, item) {
  /**
   * Suites come before test cases; nested suites get this node's elementsFilters, while test case
   * nodes are built without filters.
   */
  override fun getFilterableChildren(): List<ImportedIdentifiableTmsTreeNode<*>> {
    return value.suites.map {
      TestSuiteTreeNode(
        myProject,
        connectionDescriptor,
        elementsFilters,
        it,
      )
    } + value.testCases.map {
      TestCaseTreeNode(
        myProject,
        connectionDescriptor,
        it,
      )
    }
  }

  override val defaultIcon: Icon = AllIcons.Nodes.Folder
}
