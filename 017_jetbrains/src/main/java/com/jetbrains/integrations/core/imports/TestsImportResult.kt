package com.jetbrains.integrations.core.imports

import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider

/**
 * Represents a group of imported test suites and also the integration name.
 */
@Deprecated(message = "Use TmsIntegrationService and TmsIntegrationResult")
interface TestsImportResult {
    /**
     * User-readable name of the integration that performs import to get the enclosed suites.
     * It is used in UI as owner of test suites.
     */
    val name: String

    /**
     * Test suites enclosed in the result.
     */
    val suites: List<TestSuite>

    /**
     * Test plans enclosed in the result.
     */
    val plans: List<TestPlan>

    /**
     * Test runs enclosed in the result.
     */
    val runs: List<TestRun>

    /**
     * Errors captured during an import process.
     */
    val errors: List<Throwable>

    /**
     * `true` if import is cancelled and not all suites are imported.
     */
    val isCancelled: Boolean

    /**
     * Defines the list of actual results available for the import process.
     * Note that default implementation returns [PredefinedTestExecutionStatusesProvider].
     * For implementers:
     * If the tests import result may have statuses different from the common ones
     * provide those statuses via this property.
     */
    val availableStatuses: AvailableTestExecutionStatusesProvider get() = PredefinedTestExecutionStatusesProvider
}
