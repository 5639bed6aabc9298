/*
 * Test plan carrying TMS element and project ids, with its title reused as the TMS name.
 */
package com.jetbrains.integrations.core

import com.jetbrains.tests.specification.TestPlan

public open class ImportedTestPlan(
    override val elementID: Int,
    override val projectId: Int,
    title: String,
    description: String = ""
) : TestPlan(title, description), TmsTestPlan {
    override val name: String = title
}
