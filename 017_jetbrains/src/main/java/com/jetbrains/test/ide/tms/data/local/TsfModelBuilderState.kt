/*
 * Defines the contract for builder states: each add method returns the state that handles the next
 * call, and prevState points back to the state this one was created from. Every default throws
 * UnsupportedOperationException naming the operation and the concrete class, so a state accepts
 * only the calls it overrides.
 */
package com.jetbrains.test.ide.tms.data.local

import com.jetbrains.integrations.core.ImportedTestExecutionResult
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.tests.specification.steps.TestCaseStep

interface TsfModelBuilderState {
    /**
     * A null value marks the root state, and the builder's walk stops there.
     */
    val prevState: TsfModelBuilderState?
    fun add(testSuite: ImportedTestSuite, depth: Int): TsfModelBuilderState = notSupportedOperation("add test suite")
    fun add(testCase: PsiSourcedTestCase): TsfModelBuilderState = notSupportedOperation("add test case")
    fun add(testCaseStep: TestCaseStep): TsfModelBuilderState = notSupportedOperation("add test case step")
    fun add(testRun: ImportedTestRun, depth: Int): TsfModelBuilderState = notSupportedOperation("add test run")
    fun add(testExecutionResult: ImportedTestExecutionResult): TsfModelBuilderState =
        notSupportedOperation("add test excution result")

    fun addDescription(description: String): TsfModelBuilderState = notSupportedOperation("add description")

    fun addTags(tags: List<String>): TsfModelBuilderState = notSupportedOperation("add tags")
    fun addMeta(meta: List<Pair<String, String>>): TsfModelBuilderState = notSupportedOperation("add metadata")
}
/**
 * The Nothing return type lets this throw stand as the body of methods that declare
 * TsfModelBuilderState.
 */
private fun TsfModelBuilderState.notSupportedOperation(operationName: String): Nothing =
    throw UnsupportedOperationException("Failed to $operationName. Not supported operation for current state: ${this::class.simpleName}")
