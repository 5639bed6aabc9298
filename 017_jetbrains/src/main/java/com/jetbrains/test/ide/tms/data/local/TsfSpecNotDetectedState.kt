/*
 * Starts the builder: every add, tag and meta call returns this state unchanged, so nothing is
 * recorded until the builder replaces it with TsfSpecDetectedState. addDescription is not
 * overridden and still throws.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.integrations.core.ImportedTestExecutionResult
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.tests.specification.steps.TestCaseStep

class TsfSpecNotDetectedState: TsfModelBuilderState {
    /**
     * As the root, this state makes getSuites and getRuns return empty lists.
     */
    override val prevState: TsfModelBuilderState? = null
    override fun add(testSuite: ImportedTestSuite, depth: Int): TsfModelBuilderState = this
    override fun add(testCase: PsiSourcedTestCase): TsfModelBuilderState = this
    override fun add(testCaseStep: TestCaseStep): TsfModelBuilderState = this
    override fun add(testRun: ImportedTestRun, depth: Int): TsfModelBuilderState = this
    override fun add(testExecutionResult: ImportedTestExecutionResult): TsfModelBuilderState = this
    override fun addTags(tags: List<String>): TsfModelBuilderState = this
    override fun addMeta(meta: List<Pair<String, String>>): TsfModelBuilderState = this
}
