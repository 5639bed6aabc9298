package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.TestStepsContainer
import com.jetbrains.tests.specification.steps.TestStepsReceiver
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver

import java.util.ArrayList

/** A container for generic test steps, it can be used both in manual and automated test cases */
class TestSteps : ArrayList<TestCaseStep>(), TestStepsReceiver, InstructionStepsReceiver {

    private val _steps = mutableListOf<TestCaseStep>()

    override val steps = _steps

    override fun <TTestCaseStep : TestCaseStep> step(testCaseStep: TTestCaseStep, init: TTestCaseStep.() -> Unit): TTestCaseStep {
        _steps.add(testCaseStep)
        testCaseStep.parent = this as TestStepsContainer
        testCaseStep.init()
        return testCaseStep
    }
}
