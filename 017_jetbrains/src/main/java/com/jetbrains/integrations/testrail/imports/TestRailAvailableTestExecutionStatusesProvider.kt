/*
 * Resolves TestRail execution statuses by their text key, and links every status back to this
 * provider. Keys "passed" and "failed" serve as the positive and negative defaults. Any key
 * missing from the map falls back to the first remaining status, and a warning is logged.
 */
package com.jetbrains.integrations.testrail.imports

import com.jetbrains.collections.toUnmodifiableList
import com.jetbrains.integrations.core.LOGGER
import com.jetbrains.test.assist.model.sessions.guided.controllers.TestRailTestExecutionStatus
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import com.jetbrains.tests.specification.dynamic.TestExecutionStatus

/**
 * [AvailableTestExecutionStatusesProvider] implementation for TestRail.
 */
class TestRailAvailableTestExecutionStatusesProvider(
    private val statuses: Map<String, TestRailTestExecutionStatus>
) : AvailableTestExecutionStatusesProvider {
    /**
     * Each status gets a back-reference to this provider while the provider is being constructed.
     */
    init {
        statuses.values.forEach { it.provider = this }
    }

    /**
     * The values are reused when they already form a list and copied otherwise, then wrapped so
     * they can't be changed. Their order follows the map's iteration order.
     */
    override val availableStatuses: List<TestExecutionStatus>
        get() = statuses.values.let {
            @Suppress("UNCHECKED_CAST")
            it as? List<TestRailTestExecutionStatus> ?: it.toList()
        }.toUnmodifiableList()
    /**
     * Picks the first status that equals neither default, and throws NoSuchElementException if
     * there is none.
     */
    private val defaultUnknownStatus: TestExecutionStatus get() = availableStatuses.first {
        it != defaultForPositiveOutcome && it != defaultForNegativeOutcome
    }
    override val defaultForPositiveOutcome: TestExecutionStatus get() = fromString("passed")
    override val defaultForNegativeOutcome: TestExecutionStatus get() = fromString("failed")

    /**
     * Matches the key exactly. If the map holds only "passed", "failed" and "blocked", then
     * "skipped" logs a warning and returns "blocked".
     */
    override fun fromString(statusText: String): TestExecutionStatus =
        statuses[statusText] ?: run {
            LOGGER.warning("Returning TestRail status \"$defaultUnknownStatus\" for the \"$statusText\" key.")
            defaultUnknownStatus
        }
}
