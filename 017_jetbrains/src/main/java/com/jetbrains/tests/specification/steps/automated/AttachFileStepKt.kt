/*
 * DSL shortcut that adds an AttachFileStep to the receiver and returns that step.
 */
package com.jetbrains.tests.specification.steps.automated

import com.jetbrains.tests.specification.steps.TestStepsReceiver

fun TestStepsReceiver.attachFile(description: String, path: String) = step(
    AttachFileStep(description, path),
)
