/*
 * Test execution result that also carries an element ID and project ID, so one object serves as
 * both a TestExecutionResult and a TmsTestResult.
 */
package com.jetbrains.integrations.core

import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestExecutionResult
import com.jetbrains.tests.specification.dynamic.TestExecutionAgent
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

open class ImportedTestExecutionResult(
    override val elementID: Int,
    override val projectId: Int,
    title: String,
    status: TestExecutionStatus,
    agent: TestExecutionAgent,
    relatedTestCase: TestCase? = null
) : TestExecutionResult(title, status, agent, relatedTestCase), TmsTestResult {
    override val name = title
    /**
     * Returns a new instance with the given status, keeping the IDs, title and agent, instead of
     * changing this one.
     */
    override fun newStatus(status: TestExecutionStatus) = ImportedTestExecutionResult(elementID, projectId, title, status, agent)
}
