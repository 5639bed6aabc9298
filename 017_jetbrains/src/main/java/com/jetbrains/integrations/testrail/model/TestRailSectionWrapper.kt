/*
 * Wraps a TestRail Section with an optional run id and collects its cases, each paired with an Int
 * key. sortedCases returns the cases ordered by case id.
 */
package com.jetbrains.integrations.testrail.model

import com.codepine.api.testrail.model.Case
import com.codepine.api.testrail.model.Section
import com.jetbrains.collections.toUnmodifiableList
import kotlin.Pair

data class TestRailSectionWrapper(private val section: Section, internal val runId: Int = 0) {
    internal val raw: Section get() = section

    constructor(runId: Int = 0, init: Section.() -> Unit) : this(Section().also { it.init() }, runId)

    /**
     * Like the project's children, these cases are ignored by data class equality and copy.
     */
    private val childCases = ArrayList<Pair<Int, Case>>()

    /**
     * A bare case is stored with the key 0.
     */
    internal operator fun plusAssign(case: Case) = plusAssign(0 to case)
    internal operator fun plusAssign(case: Pair<Int, Case>) {
        childCases += case
    }

    internal val sortedCases get() = childCases.sortedBy { it.second.id }.toUnmodifiableList()
}
