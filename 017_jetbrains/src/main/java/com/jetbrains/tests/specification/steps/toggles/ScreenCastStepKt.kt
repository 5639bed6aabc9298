/*
 * Adds a step titled "Capturing video" to any receiver; when omitted, the window title part is
 * empty and no confirmation is requested.
 */
package com.jetbrains.tests.specification.steps.toggles

import com.jetbrains.tests.specification.steps.TestStepsReceiver

fun TestStepsReceiver.screencast(
    windowTitlePart: String = "",
    requestConfirmation: Boolean = false,
    init: ScreenCastStep.() -> Unit = {}
): ScreenCastStep {
    return step(ScreenCastStep("Capturing video", windowTitlePart, requestConfirmation), init)
}
