/*
 * Models a test run as a tree node whose filterable children are its nested runs, each wrapped in
 * another run node. Each child gets the same connection descriptor and this node's
 * elementsFilters, so filtering carries down the run hierarchy. When it is displayed, the node
 * appends a grey summary of how many of the run's tests are in each status.
 */
package com.jetbrains.test.ide.tms.view.model

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.test.ide.tms.view.filtering.TmsElementsFilter
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestRun
import javax.swing.Icon

internal class TestRunTreeNode(
  project: Project?,
  connectionDescriptor: TmsConnectionDescriptor,
  childFilters: List<TmsElementsFilter>,
  item: TestRun,
) : FilteringIdentifiableTmsTreeNode<TestRun>(project, connectionDescriptor, childFilters, item) {
  override fun getFilterableChildren(): Collection<TmsTreeNode<out IdentifiableTestSpecificationElement>> {
    return item.runs.map {
      TestRunTreeNode(
        myProject,
        connectionDescriptor,
        elementsFilters,
        it,
      )
    }
  }

  override val defaultIcon: Icon = TestManagementIcons.TmsTestRun

  override fun update(presentation: PresentationData) {
    // The base presentation is set first, so the status summary is appended after it.
    super.update(presentation)
    // Counts tests per status name in order of first appearance, e.g. statuses PASSED, FAILED,
    // PASSED give {PASSED=2, FAILED=1}.
    val progress: Map<String, Int> =
      item.tests.groupBy { it.status.name }.mapValues { (_, details) -> details.size }
    // The leading space separates the summary from the title, e.g. " PASSED: 2, FAILED: 1"; a run
    // with no tests still yields " ".
    val text: String =
      progress.entries.joinToString(", ", prefix = " ") { (status, count) -> "$status: $count" }
    presentation.addText(text, SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES)
  }
}
