/*
 * Lets a suite container accept child suites and build them DSL-style.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.annotations.TestCasesDsl

/** A receiver for child test suites */
@TestCasesDsl
interface TestSuiteReceiver : TestSuiteContainer {

    fun include(testSuite: TestSuite): Boolean
}

/**
 * init runs before include, so the suite is added only after its contents are built.
 */
fun TestSuiteReceiver.suite(title: String, description: String, init: TestSuite.() -> Unit): TestSuite =
        TestSuite(title, description).apply { init() }.also { include(it) }
