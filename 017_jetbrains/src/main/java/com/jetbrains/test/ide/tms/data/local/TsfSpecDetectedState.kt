/*
 * Acts as the root state once a spec is detected and keeps the top-level suites and runs. Adding a
 * suite or run records it and returns a new child state whose parent is this instance, carrying
 * the given depth. Cases, steps, results, tags and meta arriving at top level are dropped by
 * returning this, while addDescription keeps the throwing default.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.integrations.core.ImportedTestExecutionResult
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.steps.TestCaseStep

class TsfSpecDetectedState : TsfModelBuilderState {
    private val _topLevelSuites = mutableListOf<ImportedTestSuite>()
    /**
     * Read-only views are exposed so that only the add methods can change the lists.
     */
    val topLevelSuites: List<ImportedTestSuite> get() = _topLevelSuites

    private val _topLevelRuns = mutableListOf<ImportedTestRun>()
    val topLevelRuns: List<ImportedTestRun> get() = _topLevelRuns

    /**
     * Null makes this the root, which is where getSuites and getRuns read their results.
     */
    override val prevState: TsfModelBuilderState? = null
    override fun add(testSuite: ImportedTestSuite, depth: Int): TsfModelBuilderState {
        // The child state is built before the list is updated, so if the cast to TestSuite fails,
        // nothing is recorded.
        val state = TestSuiteState(this, testSuite as TestSuite, depth)
        _topLevelSuites.add(testSuite)
        return state
    }

    override fun add(testRun: ImportedTestRun, depth: Int): TsfModelBuilderState {
        val state = TestRunState(this, testRun as TestRun, depth)
        _topLevelRuns.add(testRun)
        return state
    }

    /**
     * Returning this means items that arrive outside any suite or run are dropped.
     */
    override fun add(testCase: PsiSourcedTestCase): TsfModelBuilderState = this

    override fun add(testCaseStep: TestCaseStep): TsfModelBuilderState = this
    override fun add(testExecutionResult: ImportedTestExecutionResult): TsfModelBuilderState = this

    override fun addTags(tags: List<String>): TsfModelBuilderState = this

    override fun addMeta(meta: List<Pair<String, String>>): TsfModelBuilderState = this

}
