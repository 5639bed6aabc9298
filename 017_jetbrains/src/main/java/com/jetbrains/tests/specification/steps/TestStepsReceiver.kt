package com.jetbrains.tests.specification.steps

import com.jetbrains.tests.specification.annotations.TestStepsDsl

@TestStepsDsl
interface TestStepsReceiver: TestStepsContainer {

    fun <TTestCaseStep : TestCaseStep> step(testCaseStep: TTestCaseStep, init: TTestCaseStep.() -> Unit = {}): TTestCaseStep

    /**
     * Re-adds the container's existing step instances, not copies, each with an empty init.
     */
    infix fun include(stepsContainer: TestStepsContainer) {
        stepsContainer.steps.forEach { step(it) }
    }

    /**
     * Includes the steps of a container by calling it, e.g. `otherSteps()`; same as [include].
     */
    operator fun TestStepsContainer.invoke() {
        include(this)
    }
}
