/*
 * Defines a toggle step that captures video of a window and can hold nested steps; step appends
 * each child in call order, sets this as its parent, then runs init.
 */
package com.jetbrains.tests.specification.steps.toggles

import com.jetbrains.tests.specification.steps.ConfirmationRequiredStep
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver

class ScreenCastStep(
    title: String,
    val windowName: String,
    override val isConfirmationRequired: Boolean
) : ToggleTestCaseStep(title), InstructionStepsReceiver, ConfirmationRequiredStep {

    override val steps: MutableList<TestCaseStep> = mutableListOf()

    override fun <TTestCaseStep : TestCaseStep> step(
        testCaseStep: TTestCaseStep,
        init: TTestCaseStep.() -> Unit
    ): TTestCaseStep {
        // Both operands are Booleans-free steps here, so this is Kotlin's assert, checked only
        // with JVM assertions enabled; it stops a step being its own parent.
        assert(this != testCaseStep)
        steps.add(testCaseStep)
        // Parent is set before init, so the child already knows its parent while its own nested
        // steps are built.
        testCaseStep.parent = this
        init(testCaseStep)
        return testCaseStep
    }
}
