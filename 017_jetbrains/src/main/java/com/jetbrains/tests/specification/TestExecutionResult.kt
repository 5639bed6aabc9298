/*
 * Records one test execution with its status, the agent that ran it and, optionally, the test case
 * it relates to. Status is read-only, so newStatus returns a new result with the same title and
 * agent instead of changing this one.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.dynamic.TestExecutionAgent
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

open class TestExecutionResult(
    title: String,
    status: TestExecutionStatus,
    agent: TestExecutionAgent,
    testCase: TestCase? = null
): IdentifiableTestSpecificationElement(title, "Test Execution Result") {
    val status = status
    val agent = agent
    val relatedTestCase: TestCase? = testCase

    open fun newStatus(status: TestExecutionStatus) = TestExecutionResult(title, status, agent)
}
