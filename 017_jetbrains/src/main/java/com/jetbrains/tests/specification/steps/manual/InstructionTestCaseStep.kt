package com.jetbrains.tests.specification.steps.manual

import com.jetbrains.tests.specification.steps.DecomposableTestCaseStep
import com.jetbrains.tests.specification.steps.StepExecutionMode

/**
 * A manual step: its kind is the title, the instruction (Markdown) is the description.
 */
abstract class InstructionTestCaseStep(title: String, val description: String) :
    DecomposableTestCaseStep(StepExecutionMode.Manual, title), InstructionStepsReceiver
