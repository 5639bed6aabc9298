/*
 * Anything that holds an ordered list of test case steps.
 */
package com.jetbrains.tests.specification.steps

interface TestStepsContainer {
    val steps: List<TestCaseStep>
}
