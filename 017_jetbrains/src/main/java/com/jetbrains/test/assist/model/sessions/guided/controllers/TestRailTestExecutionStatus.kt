/*
 * A test execution status built from a TestRail status or from explicit values. The name must pass
 * a strict pattern when the object is built. The display label and color come from the source, and
 * the provider can be attached later.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.codepine.api.testrail.model.Status
import com.jetbrains.integrations.testrail.imports.TestRailAvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.dynamic.StatusColor
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus
import java.util.Locale

class TestRailTestExecutionStatus(
    override val name: String,
    val label: String = name.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() },
    override val color: StatusColor,
    provider: TestRailAvailableTestExecutionStatusesProvider? = null
) : TestExecutionStatus {
    init {
        // The check throws IllegalArgumentException for an empty name or for any character outside
        // lowercase a-z, digits and underscore. This also applies to names that come from
        // TestRail.
        require(NAME_REGEX.matches(name)) {
            "\"$name\": Invalid characters in System Name: " +
                    "please only use a-z (lower case), 0-9 and underscore characters."
        }
    }

    // Maps TestRail's system name, label and medium color onto the primary constructor.
    constructor(status: Status, provider: TestRailAvailableTestExecutionStatusesProvider? = null) : this(
        status.name,
        status.label,
        StatusColor(status.colorMedium),
        provider = provider
    )

    // This is mutable, so a status created without a provider can be linked to one afterwards.
    override var provider = provider
    override val iconPath: String? = null

    private companion object {
        @Suppress("DEPRECATION")
        private val NAME_REGEX = "[a-z0-9_]+".toRegex()
    }

    // The label is returned so that UI lists show the readable text rather than the system name.
    override fun toString(): String = label
}
