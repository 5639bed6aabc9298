/*
 * A fixed set of four test execution statuses, each with a bundled icon and no color. Every
 * constant reports the shared predefined provider, so code holding any one status can reach the
 * defaults and the full list.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.dynamic.StatusColor
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

enum class PredefinedTestExecutionStatus(override val iconPath: String?) : TestExecutionStatus {
    Success("/com/jetbrains/test/assist/desktop/views/sessions/Success.png"),
    Fail("/com/jetbrains/test/assist/desktop/views/sessions/Failed.png"),
    /**
     * Inconclusive uses the same Outdated icon as Outdated, so the two look the same wherever the
     * icon is shown.
     */
    Inconclusive("/com/jetbrains/test/assist/desktop/views/sessions/Outdated.png"),
    Outdated("/com/jetbrains/test/assist/desktop/views/sessions/Outdated.png");

    override val color: StatusColor?
        get() = null

    override val provider: AvailableTestExecutionStatusesProvider?
        get() = PredefinedTestExecutionStatusesProvider
}
