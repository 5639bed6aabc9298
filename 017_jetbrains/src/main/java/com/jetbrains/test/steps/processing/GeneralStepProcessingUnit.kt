/*
 * Step processing unit with suspending enter and exit hooks, each given the step and a step
 * journal writer.
 */
package com.jetbrains.test.steps.processing

import com.jetbrains.test.processing.journaling.ITestCaseStepJournalWriter
import com.jetbrains.tests.specification.steps.TestCaseStep

public interface GeneralStepProcessingUnit : StepProcessingUnit {
  public suspend fun enter(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter)
  public suspend fun exit(step: TestCaseStep, journalWriter: ITestCaseStepJournalWriter)
}
