/*
 * Extension properties that split a result's synced elements by type into suites, plans and runs.
 */
package com.jetbrains.test.ide.tms.data

import com.jetbrains.integrations.core.ImportedTestPlan
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite
import com.jetbrains.integrations.core.TmsIntegrationResult

/**
 * Each access filters again and returns a new list in source order; elements of any other type
 * appear in none of the three lists.
 */
val TmsIntegrationResult.suites: List<ImportedTestSuite>
    get() = syncedTmsElements.filterIsInstance<ImportedTestSuite>()

val TmsIntegrationResult.plans: List<ImportedTestPlan>
    get() = syncedTmsElements.filterIsInstance<ImportedTestPlan>()

val TmsIntegrationResult.runs: List<ImportedTestRun>
    get() = syncedTmsElements.filterIsInstance<ImportedTestRun>()
