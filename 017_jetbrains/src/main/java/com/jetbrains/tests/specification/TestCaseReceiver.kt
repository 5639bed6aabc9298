/*
 * Adds an include operation to a test case container, plus an invoke shorthand so writing
 * someCase() inside a receiver scope includes it.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.annotations.TestCasesDsl

@TestCasesDsl
interface TestCaseReceiver : TestCaseContainer {
    fun include(testCase: TestCase): Boolean

    operator fun TestCase.invoke(): Boolean = this@TestCaseReceiver.include(this)
}
