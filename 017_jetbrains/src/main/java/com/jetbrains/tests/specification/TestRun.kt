/*
 * Collects execution results and nested runs, and reports results and per-status counts over the
 * whole tree of runs below it.
 */
package com.jetbrains.tests.specification

/** Represents a test run: collected test execution results and nested test runs */
open class TestRun(title: String, description: String = "")
    : IdentifiableTestSpecificationAreaElement(title, "TestRun"), DescriptionReceiver,
      TestExecutionResultReceiver, TestExecutionProgressProvider, TestRunReceiver {

    final override var description: String = description
        private set

    private val _tests = mutableListOf<TestExecutionResult>()
    /**
     * Own results come first, then each child run's full list; the list is rebuilt on every read.
     */
    override val tests: List<TestExecutionResult> get() = _tests + _runs.flatMap { it.tests }

    private val _runs = mutableListOf<TestRun>()
    override val runs: Collection<TestRun> get() = _runs

    /**
     * Results with statuses A, A and B give {A=2, B=1}; a status with no results has no key.
     */
    override val progress get() = tests.groupBy { it.status }.mapValues { it.value.size }

    override fun include(result: TestExecutionResult) = _tests.add(result)
    override fun include(testRun: TestRun) = _runs.add(testRun)

    override fun appendDescription(newDescription: String) {
        // A blank description is replaced rather than joined with a line separator.
        description = if (description.isBlank()) newDescription
            else "$description${System.lineSeparator()}$newDescription"
    }

}
