/*
 * Test run view whose header, tags and metadata area is a single Markdown preview of the run
 * alone, built with ThisOnly options. The other sections come from TestRunElementViewProvider.
 */
package com.jetbrains.test.ide.tms.local.md.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.test.ide.tms.data.conversion.MdConversionOptions
import com.jetbrains.test.ide.tms.view.elements.TestElementLayoutBuilder
import com.jetbrains.test.ide.tms.view.elements.TestRunElementViewProvider
import com.jetbrains.tests.specification.TestRun

/**
 * The change collector goes only to the base class.
 */
class MarkdownBasedTestRunElementViewProvider(
  testRun: TestRun,
  project: Project?,
  parentDisposable: Disposable,
  changeCollector: PendingTmsElementsCollector
) : TestRunElementViewProvider(testRun, project, parentDisposable, changeCollector) {

  override fun TestElementLayoutBuilder.headerWithTagsAndMetadata() {
    markdownPreview(project, element, relatedTmsConnectionId, MdConversionOptions.ThisOnly)
  }
}
