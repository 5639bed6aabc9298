/*
 * Describes a test outcome by name, with an optional icon path, colour and owning provider; the
 * companion supplies a shared fallback.
 */
package com.jetbrains.tests.specification.dynamic

public interface TestExecutionStatus {
    public val name: String

    public val iconPath: String?

    public val color: StatusColor?

    public val provider: AvailableTestExecutionStatusesProvider?

    public companion object {
        // Anonymous singleton, so equality is by identity; toString gives "Unknown" while name
        // stays lowercase.
        public val unknown: TestExecutionStatus = object : TestExecutionStatus {
            override val name = "unknown"

            override val iconPath: String? = null
            override val color: StatusColor? = null
            override val provider: AvailableTestExecutionStatusesProvider? = null

            override fun toString() = "Unknown"
        }
    }
}
