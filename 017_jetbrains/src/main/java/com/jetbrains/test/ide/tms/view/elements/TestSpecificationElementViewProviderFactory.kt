/*
 * Defines an extension point whose implementations turn a test specification element into the view
 * provider that renders it. The default getViewProvider picks by the element's runtime type: test
 * cases, runs and suites each get their own provider, and any other element gets the shared
 * EmptyViewProvider. Only the run provider receives the change collector.
 */
package com.jetbrains.test.ide.tms.view.elements

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite

public interface TestSpecificationElementViewProviderFactory {
    public companion object {
        @JvmStatic
        public val extensionPointName: ExtensionPointName<TestSpecificationElementViewProviderFactory> =
            ExtensionPointName.create<TestSpecificationElementViewProviderFactory>("com.intellij.tide.elementViewProviderSelector")
    }

    /**
     * The default collector is a new instance on each call, so a caller that omits it holds no
     * reference to what a run view records.
     */
    public fun <T : IdentifiableTestSpecificationElement> T.getViewProvider(project: Project?, parentDisposable: Disposable, changeCollector: PendingTmsElementsCollector = PendingTmsElementsCollector()): TestSpecificationElementViewProvider =
        when (this) {
            is TestCase -> TestCaseElementViewProvider(this, project, parentDisposable)
            is TestRun -> TestRunElementViewProvider(this, project, parentDisposable, changeCollector)
            is TestSuite -> TestSuiteElementViewProvider(this, project, parentDisposable)
            else -> EmptyViewProvider
        }
}
