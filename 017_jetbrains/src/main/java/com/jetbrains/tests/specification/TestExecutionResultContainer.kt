/*
 * Declares read access to a list of test execution results.
 */
package com.jetbrains.tests.specification

interface TestExecutionResultContainer {
    val tests : List<TestExecutionResult>
}
