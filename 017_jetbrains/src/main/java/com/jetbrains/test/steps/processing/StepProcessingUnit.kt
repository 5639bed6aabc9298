/*
 * Base contract: isAcceptable reports whether this unit handles a given step.
 */
package com.jetbrains.test.steps.processing

import com.jetbrains.tests.specification.steps.TestCaseStep

public interface StepProcessingUnit {
  public fun isAcceptable(step: TestCaseStep): Boolean
}
