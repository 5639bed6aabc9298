/*
 * Declares read access to an ordered list of test cases.
 */
package com.jetbrains.tests.specification

interface TestCaseContainer {
    val testCases: List<TestCase>
}
