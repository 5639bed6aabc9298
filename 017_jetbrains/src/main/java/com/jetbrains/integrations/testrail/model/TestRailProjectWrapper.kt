/*
 * Wraps a TestRail Project as a TmsProject and collects its suites, plans and runs as they are
 * added through the += operators. Each read re-sorts the children by id and returns an
 * unmodifiable list, so the order in which they were added does not matter.
 */
package com.jetbrains.integrations.testrail.model

import com.codepine.api.testrail.model.Plan
import com.codepine.api.testrail.model.Project
import com.codepine.api.testrail.model.Run
import com.jetbrains.collections.toUnmodifiableList
import com.jetbrains.integrations.core.TmsProject
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

data class TestRailProjectWrapper(private val project: Project) : IdentifiableTestSpecificationElement(project.name, "testRailProject"), TmsProject {
    /**
     * elementID, projectId and name are copied once at construction, so later changes made through
     * raw do not reach them.
     */
    override val elementID: Int = project.id
    override val projectId: Int = project.id
    override val name: String = project.name
    val raw: Project get() = project

    /**
     * Creates an empty Project and applies init before wrapping it, so the id and name must be set
     * inside init.
     */
    constructor(init: Project.() -> Unit) : this(Project().also { it.init() })

    /**
     * These lists are outside the primary constructor, so equals, hashCode and copy ignore them,
     * and a copy starts with no children.
     */
    private val childSuites = ArrayList<TestRailSuiteWrapper>()
    private val childPlans = ArrayList<Plan>()
    private val childRuns = ArrayList<Run>()

    val suites: List<TestRailSuiteWrapper> get() = childSuites.sortedBy { it.raw.id }.toUnmodifiableList()
    val plans: List<Plan> get() = childPlans.sortedBy { it.id }.toUnmodifiableList()
    val runs: List<Run> get() = childRuns.sortedBy { it.id }.toUnmodifiableList()

    operator fun plusAssign(suite: TestRailSuiteWrapper) {
        childSuites += suite
    }

    operator fun plusAssign(suite: Plan) {
        childPlans += suite
    }

    operator fun plusAssign(suite: Run) {
        childRuns += suite
    }

    override fun toString() = project.name ?: project.toString()
}
