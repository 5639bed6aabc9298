package com.jetbrains.test.steps.processing

/**
 * plus ranks values by code, so a new value's code sets its precedence.
 */
public enum class ProcessingContinuation(private val code: Int) {
  Continue(0), // Default value if nothing happened during processing, take other steps as expected
  SkipOnlyCurrentStep(1), // The current step shall not be processed while other can be processed
  SkipChildrenSteps(2), // The children of this step shall not be processed
  SkipCurrentStepWithChildren(3), // We shall not process this step as well as its children, take neighboring steps in account
  Terminate(4);

  /**
   * The higher code wins: Continue + SkipChildrenSteps gives SkipChildrenSteps, and anything +
   * Terminate gives Terminate.
   */
  public operator fun plus(other: ProcessingContinuation): ProcessingContinuation {
    val maxCode = maxOf(code, other.code)
    return when (maxCode) {
      Continue.code -> Continue
      SkipOnlyCurrentStep.code -> SkipOnlyCurrentStep
      SkipChildrenSteps.code -> SkipChildrenSteps
      SkipCurrentStepWithChildren.code -> SkipCurrentStepWithChildren
      Terminate.code -> Terminate
      else -> error("Failed to calculate summary of two step continuations. Unsupported value: $maxCode.")
    }
  }
}
