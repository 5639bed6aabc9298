/*
 * Test suite carrying TMS element and project ids, with its title reused as the TMS name.
 */
package com.jetbrains.integrations.core

import com.jetbrains.tests.specification.TestSuite

public open class ImportedTestSuite(
    override val elementID: Int,
    override val projectId: Int,
    title: String,
    description: String = ""
) : TestSuite(title, description), TmsTestSuite {
    override val name: String = title
}
