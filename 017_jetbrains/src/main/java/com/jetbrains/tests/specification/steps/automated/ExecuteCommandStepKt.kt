/*
 * Adds an ExecuteCommandStep built from either fixed command text or a supplier.
 */
package com.jetbrains.tests.specification.steps.automated

import com.jetbrains.tests.specification.steps.TestStepsReceiver

/**
 * Wraps the fixed string in a lambda that returns it.
 */
fun TestStepsReceiver.command(description: String, command: String): ExecuteCommandStep =
    step(ExecuteCommandStep(description) { command })

fun TestStepsReceiver.command(description: String, getCommandToRun: () -> String): ExecuteCommandStep =
    step(ExecuteCommandStep(description, getCommandToRun))
