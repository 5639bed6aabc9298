/*
 * Immutable value pairing a version number and connection descriptor with the top-level test
 * suites, runs and plans, each list defaulting to empty.
 */
package com.jetbrains.test.ide.tms.data

import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite

data class TmsDataSnapshot(
  val version: Int,
  val connection: TmsConnectionDescriptor,
  val topLevelSuites: List<TestSuite> = emptyList(),
  val topLevelRuns: List<TestRun> = emptyList(),
  val topLevelPlans: List<TestPlan> = emptyList(),
)
