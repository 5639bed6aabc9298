/*
 * Exposes child runs and walks them depth-first in pre-order.
 */
package com.jetbrains.tests.specification

import java.util.Stack

/** A container of test runs */
interface TestRunContainer {
    val runs: Collection<TestRun>
}

fun TestRunContainer.traverseRuns(visitTestRun: (TestRun) -> Unit) {
    if (this is TestRun) {
        visitTestRun(this)
    }

    // Children are pushed reversed so the stack pops them in listed order: for runs A, B, all of
    // A's subtree is visited before B.
    val testRunsToVisit = Stack<TestRun>().apply { addAll(runs.reversed()) }
    while (testRunsToVisit.isNotEmpty()) {
        val currentTestSuite = testRunsToVisit.pop()
        visitTestRun(currentTestSuite)
        currentTestSuite.runs.reversed().forEach { testRunsToVisit.add(it) }
    }
}
