/*
 * Adds a CodeAutomatedTestCaseStep that wraps the given lambda; the lambda is stored, not run.
 */
package com.jetbrains.tests.specification.steps.automated

import com.jetbrains.tests.specification.steps.TestStepsReceiver

fun TestStepsReceiver.execute(title: String, anyCode:() -> Unit) = step(CodeAutomatedTestCaseStep(title, anyCode))
