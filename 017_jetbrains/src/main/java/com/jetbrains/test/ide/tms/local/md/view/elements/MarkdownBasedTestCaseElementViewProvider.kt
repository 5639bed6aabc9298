/*
 * Builds the steps section of a test case view: a heading row, then either a Markdown preview of
 * the steps or a dimmed, indented notice when there are none.
 */
package com.jetbrains.test.ide.tms.local.md.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.Label
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.conversion.MdConversionOptions
import com.jetbrains.test.ide.tms.view.elements.TestCaseElementViewProvider
import com.jetbrains.test.ide.tms.view.elements.TestElementLayoutBuilder
import com.jetbrains.test.ide.tms.view.elements.unfoldSharedStepsReferences
import com.jetbrains.tests.specification.TestCase

class MarkdownBasedTestCaseElementViewProvider(testCase: TestCase, project: Project?, parentDisposable: Disposable) :
  TestCaseElementViewProvider(testCase, project, parentDisposable) {

  override fun TestElementLayoutBuilder.steps() {
    row {
      JBLabel(TmsBundle.message("form.testCase.steps")).apply { font = viewSettings.h2Font }
    }
    // This runs only when a project is present, and it runs before the emptiness check and the
    // preview, so both see the element after the shared-steps call.
    project?.apply { element.unfoldSharedStepsReferences(this) }
    if (element.steps.isNotEmpty()) {
      // Uses DescendantsOnly, while the run and suite headers pass ThisOnly.
      markdownPreview(project, element, relatedTmsConnectionId, MdConversionOptions.DescendantsOnly)
    }
    else row {
      Label(
        TmsBundle.message("test.case.steps.empty.status"),
        UIUtil.ComponentStyle.REGULAR,
        UIUtil.FontColor.BRIGHTER
      ).apply {
        // The left inset of 20 (scaled by JBUI) indents the notice under the heading.
        border = JBUI.Borders.emptyLeft(20)
      }
    }
  }
}
