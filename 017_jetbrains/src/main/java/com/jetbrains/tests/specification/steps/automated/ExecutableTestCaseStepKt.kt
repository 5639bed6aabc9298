/*
 * DSL shortcuts that add an ExecutableTestCaseStep to the receiver and return it.
 */
package com.jetbrains.tests.specification.steps.automated

import com.jetbrains.tests.specification.steps.TestStepsReceiver

/**
 * Uses the fixed description "Script" when none is given.
 */
fun TestStepsReceiver.script(action: () -> Unit): ExecutableTestCaseStep =
    step(ExecutableTestCaseStep("Script", action))

fun TestStepsReceiver.script(description: String, action: () -> Unit): ExecutableTestCaseStep =
    step(ExecutableTestCaseStep(description, action))
