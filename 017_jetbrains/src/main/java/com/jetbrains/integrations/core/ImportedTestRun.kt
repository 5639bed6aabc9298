/*
 * Test run carrying TMS element and project ids, with its title reused as the TMS name.
 */
package com.jetbrains.integrations.core

import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestRunProgressSummary

/**
 * The progress summary defaults to the zero summary when none is given.
 */
public open class ImportedTestRun(
    override val elementID: Int,
    override val projectId: Int,
    title: String,
    description: String = "",
    public val progressSummary: TestRunProgressSummary = TestRunProgressSummary.zero
) : TestRun(title, description), TmsTestRun {
    override val name: String = title
}
