/*
 * Adds a ScreenshotStep titled "Take a screenshot" unless another title is given.
 */
package com.jetbrains.tests.specification.steps.automated

import com.jetbrains.tests.specification.steps.TestStepsReceiver

fun TestStepsReceiver.screenshot(title:String = "Take a screenshot") = step(ScreenshotStep(title))
