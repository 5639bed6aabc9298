/*
 * A base class for manual steps that serve as their own typed result holder, where result stays
 * null until set stores a value.
 */
package com.jetbrains.tests.specification.steps.interactive

import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestCaseStep

open class InteractiveTestCaseStep<TResult: Any?>(title: String) : TestCaseStep(
    executionMode = StepExecutionMode.Manual,
    title = title
), InteractiveTestCaseStepResult<TResult> {
    final override var result: TResult? = null
        private set

    /**
     * Passing null clears any earlier result.
     */
    fun set(stepResult: TResult?) {
        result = stepResult
    }
}
