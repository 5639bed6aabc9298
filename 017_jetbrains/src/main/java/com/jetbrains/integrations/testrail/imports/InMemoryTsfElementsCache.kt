/*
 * Stores imported suites, cases, plans and runs in four separate maps keyed by TestRail id, so one
 * numeric id can belong to different element kinds without clashing. Lookups return null for ids
 * that were never cached.
 */
package com.jetbrains.integrations.testrail.imports

import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite

/**
 * An in-memory cache for TestRail TSF elements.
 */
class InMemoryTsfElementsCache : TsfElementsCache {
    /**
     * Each element kind has its own map, so a suite and a case that share id 5 are stored side by
     * side.
     */
    private val suites = mutableMapOf<Int, TestSuite>()
    private val cases = mutableMapOf<Int, TestCase>()
    private val plans = mutableMapOf<Int, TestPlan>()
    private val runs = mutableMapOf<Int, TestRun>()

    /**
     * A later call with the same id replaces the earlier entry without a warning, and the other
     * three overloads behave the same way.
     */
    override fun cache(testRailId: Int, suite: TestSuite) {
        suites[testRailId] = suite
    }

    override fun cache(testRailId: Int, case: TestCase) {
        cases[testRailId] = case
    }

    override fun cache(testRailId: Int, plan: TestPlan) {
        plans[testRailId] = plan
    }

    override fun cache(testRailId: Int, run: TestRun) {
        runs[testRailId] = run
    }

    override fun suite(testRailId: Int): TestSuite? = suites[testRailId]

    override fun case(testRailId: Int): TestCase? = cases[testRailId]

    override fun plan(testRailId: Int): TestPlan? = plans[testRailId]

    override fun run(testRailId: Int): TestRun? = runs[testRailId]

    /**
     * Empties all four maps together, so a cleared cache never holds a partial set of kinds.
     */
    override fun clear() {
        suites.clear()
        cases.clear()
        plans.clear()
        runs.clear()
    }
}
