/*
 * Composite step that keeps child steps in the order they were added; each step() call appends the
 * child and links the child's parent back to this step.
 */
package com.jetbrains.tests.specification.steps

abstract class DecomposableTestCaseStep(
    executionMode: StepExecutionMode,
    title: String
) : TestCaseStep(executionMode, title), TestStepsContainer, TestStepsReceiver {

    override val steps = mutableListOf<TestCaseStep>()

    override fun <TTestCaseStep : TestCaseStep> step(
        testCaseStep: TTestCaseStep,
        init: TTestCaseStep.() -> Unit
    ): TTestCaseStep {
        assert(this != testCaseStep)
        steps.add(testCaseStep)

        // Set before apply(init), so the init block can already read parent.
        testCaseStep.parent = this

        return testCaseStep.apply(init)
    }
}
