package com.jetbrains.integrations.testrail.imports

import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite

/**
 * The TSF elements already made from TestRail entities, by their TestRail id, so that an import reuses them.
 */
interface TsfElementsCache {
    fun cache(testRailId: Int, suite: TestSuite)
    fun cache(testRailId: Int, case: TestCase)
    fun cache(testRailId: Int, plan: TestPlan)
    fun cache(testRailId: Int, run: TestRun)

    fun suite(testRailId: Int): TestSuite?
    fun case(testRailId: Int): TestCase?
    fun plan(testRailId: Int): TestPlan?
    fun run(testRailId: Int): TestRun?

    fun clear()
}
