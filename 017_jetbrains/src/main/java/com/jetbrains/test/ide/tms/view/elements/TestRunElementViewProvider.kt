/*
 * Renders a test run: the preview shows the header and, for each status, a bold label and a count
 * bar. The editor view adds a results view below these, wired to the pending-changes collector.
 */
package com.jetbrains.test.ide.tms.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.Label
import com.intellij.util.ui.JBUI
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.test.ide.tms.editors.components.TestResultsView
import com.jetbrains.tests.specification.TestRun
import javax.swing.JProgressBar

open class TestRunElementViewProvider(
  testRun: TestRun,
  project: Project?,
  parentDisposable: Disposable,
  private val changeCollector: PendingTmsElementsCollector,
) : BaseTestSpecificationElementViewProvider<TestRun>(testRun, project, parentDisposable) {

  override fun TestElementLayoutBuilder.buildEditorView() {
    val builder = this
    // Preview rows come first, so the results view sits below them.
    builder.buildPreviewView()

    builder.row {
      TestResultsView(element.tests, changeCollector).getComponent()
    }
  }

  override fun TestElementLayoutBuilder.buildPreviewView() {
    val builder = this
    builder.headerWithTagsAndMetadata()
    ratioByStatus(builder)
  }

  private fun ratioByStatus(builder: TestElementLayoutBuilder) {
    val totalTestsCount = element.tests.size
    val progress = element.progress
    // Statuses with a count of zero or less get no rows.
    progress.forEach { (status, number) ->
      if (number.toInt() <= 0) return@forEach

      builder.row {
        Label("$status: $number").apply {
          font = JBUI.Fonts.label().asBold()
          icon = TestManagementIcons.TestExecutionStatus
        }
      }

      builder.row {
        // use ratio counter as a graphic
        JProgressBar(0, 0, totalTestsCount).apply { value = number.toInt() }
      }
    }
  }
}
