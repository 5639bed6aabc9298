/*
 * Picks the Markdown-based view provider for a test specification element by its runtime type.
 * Test cases, runs and suites get their Markdown variants, and any other element gets the shared
 * EmptyViewProvider.
 */
package com.jetbrains.test.ide.tms.local.md.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.test.ide.tms.view.elements.EmptyViewProvider
import com.jetbrains.test.ide.tms.view.elements.TestSpecificationElementViewProvider
import com.jetbrains.test.ide.tms.view.elements.TestSpecificationElementViewProviderFactory
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite

class MarkdownBasedTestSpecificationElementViewProviderFactory : TestSpecificationElementViewProviderFactory {

  override fun <T : IdentifiableTestSpecificationElement> T.getViewProvider(
    project: Project?,
    parentDisposable: Disposable,
    changeCollector: PendingTmsElementsCollector
  ): TestSpecificationElementViewProvider {
    // Branches are tried in order, so an element implementing more than one of these types gets
    // the first match. For example, a TestCase that was also a TestRun would get the case view.
    // Only the run provider receives the change collector.
    return when (this) {
      is TestCase -> MarkdownBasedTestCaseElementViewProvider(this, project, parentDisposable)
      is TestRun -> MarkdownBasedTestRunElementViewProvider(this, project, parentDisposable, changeCollector)
      is TestSuite -> MarkdownBasedTestSuiteElementViewProvider(this, project, parentDisposable)
      else -> EmptyViewProvider
    }
  }
}
