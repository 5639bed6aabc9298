/*
 * Collects top-level imported test suites and runs by passing each add call to the current state
 * object and replacing it with the state that call returns. Input is ignored until tsfDetected
 * swaps the initial not-detected state for TsfSpecDetectedState, so that call must come before any
 * adds that should be recorded. Results are read from the root state, which is found by walking
 * prevState links back from whichever state is current.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.integrations.core.ImportedTestExecutionResult
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.tests.specification.steps.TestCaseStep

class TsfModelBuilder {
    private var _currentState: TsfModelBuilderState = TsfSpecNotDetectedState()
    /**
     * Follows prevState links until one is null and returns that state, which is the root the
     * builder started from.
     */
    private fun getInitialState(): TsfModelBuilderState {
        var c = _currentState
        while (true) {
            c = c.prevState ?: return c
        }
    }
    /**
     * Only the not-detected state is replaced, so a repeated call never discards a nested state or
     * the lists already collected.
     */
    fun tsfDetected() {
        if (_currentState is TsfSpecNotDetectedState) {
            _currentState = TsfSpecDetectedState()
        }
    }
    fun add(testSuite: ImportedTestSuite, depth: Int) {
        _currentState = _currentState.add(testSuite, depth)
    }
    fun add(testRun: ImportedTestRun, depth: Int) {
        _currentState = _currentState.add(testRun, depth)
    }
    fun add(testCase: PsiSourcedTestCase) {
        _currentState = _currentState.add(testCase)
    }
    fun add(testCaseStep: TestCaseStep) {
        _currentState = _currentState.add(testCaseStep)
    }

    fun add(testExecutionResult: ImportedTestExecutionResult) {
        _currentState = _currentState.add(testExecutionResult)
    }
    /**
     * Neither shown root state overrides addDescription, so in those states this throws
     * UnsupportedOperationException.
     */
    fun addDescription(description: String) {
        _currentState = _currentState.addDescription(description)
    }

    fun addTags(tags: List<String>) {
        _currentState = _currentState.addTags(tags)
    }

    fun addMeta(meta: List<Pair<String, String>>) {
        _currentState = _currentState.addMeta(meta)
    }
    /**
     * The list is empty unless the root is the detected state, for example when tsfDetected was
     * never called.
     */
    fun getSuites(): List<ImportedTestSuite> {
        val initialState = getInitialState()
        return when (initialState) {
            is TsfSpecDetectedState -> initialState.topLevelSuites
            else -> listOf()
        }
    }
    fun getRuns(): List<ImportedTestRun> {
        val initialState = getInitialState()
        return when (initialState) {
            is TsfSpecDetectedState -> initialState.topLevelRuns
            else -> listOf()
        }

    }
}
