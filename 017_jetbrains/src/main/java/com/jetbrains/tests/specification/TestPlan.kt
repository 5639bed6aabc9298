/*
 * A titled plan that collects test cases in insertion order and keeps a description that can be
 * extended. testCases is the backing list itself, typed read-only, so it reflects every later
 * include.
 */
package com.jetbrains.tests.specification

open class TestPlan(title: String, description: String = "") :
    IdentifiableTestSpecificationAreaElement(title, "TestPlan"),
    DescriptionReceiver,
	TestCaseReceiver {

    final override var description: String = description
        private set

    private val _testCases = mutableListOf<TestCase>()

    override val testCases: List<TestCase> = _testCases

    override fun include(testCase: TestCase): Boolean {
        return _testCases.add(testCase)
    }

    override fun appendDescription(newDescription: String) {
        // A blank description is replaced; otherwise the new text goes on a new line.
        description = if (description.isBlank()) newDescription else (description + System.lineSeparator() + newDescription)
    }
}
