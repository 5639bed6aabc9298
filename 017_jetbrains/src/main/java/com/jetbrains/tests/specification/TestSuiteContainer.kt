/*
 * Exposes child suites and walks them depth-first in pre-order.
 */
package com.jetbrains.tests.specification

import java.util.Stack

/** A container of test suites */
interface TestSuiteContainer {
    val suites: Collection<TestSuite>
}

fun TestSuiteContainer.traverseSuites(visitSuite: (TestSuite) -> Unit) {
    if (this is TestSuite) {
        visitSuite(this)
    }

    // Children are pushed reversed so they pop in listed order; the receiver itself is visited
    // first only when it is a TestSuite.
    val suitesToVisit = Stack<TestSuite>().apply { addAll(suites.reversed()) }
    while (suitesToVisit.isNotEmpty()) {
        val currentTestSuite = suitesToVisit.pop()
        visitSuite(currentTestSuite)
        currentTestSuite.suites.reversed().forEach { suitesToVisit.add(it) }
    }
}
