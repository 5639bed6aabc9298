/*
 * Test suite view that replaces the header, tags and metadata section with a Markdown preview of
 * the suite alone, using ThisOnly options like the run view. The other sections come from
 * TestSuiteElementViewProvider.
 */
package com.jetbrains.test.ide.tms.local.md.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.conversion.MdConversionOptions
import com.jetbrains.test.ide.tms.view.elements.TestElementLayoutBuilder
import com.jetbrains.test.ide.tms.view.elements.TestSuiteElementViewProvider
import com.jetbrains.tests.specification.TestSuite

class MarkdownBasedTestSuiteElementViewProvider(testSuite: TestSuite, project: Project?, parentDisposable: Disposable) :
  TestSuiteElementViewProvider(testSuite, project, parentDisposable) {
  override fun TestElementLayoutBuilder.headerWithTagsAndMetadata() {
    markdownPreview(project, element, relatedTmsConnectionId, MdConversionOptions.ThisOnly)
  }
}
