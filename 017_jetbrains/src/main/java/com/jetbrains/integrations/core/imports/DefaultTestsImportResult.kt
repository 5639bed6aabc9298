/*
 * Collects the outcome of one tests import. Suites, plans, runs and errors are appended through
 * the add and onError methods while the import runs, and a volatile flag records cancellation.
 * Suites and errors are read through unmodifiable views from their getters. Plans and runs are
 * exposed as the mutable lists themselves.
 */
package com.jetbrains.integrations.core.imports

import com.jetbrains.collections.toUnmodifiableList
import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider

class DefaultTestsImportResult(
    override val availableStatuses: AvailableTestExecutionStatusesProvider = PredefinedTestExecutionStatusesProvider,
) : TestsImportResult {

    /**
     * Must be assigned before toString or any read of name, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var name: String

    private val _suites = mutableListOf<TestSuite>()
    override val suites: List<TestSuite> get() = _suites.toUnmodifiableList()

    private val _errors = mutableListOf<Throwable>()

    override val plans: MutableList<TestPlan> = mutableListOf()

    override val runs: MutableList<TestRun> = mutableListOf()

    override val errors: List<Throwable> get() = _errors.toUnmodifiableList()

    fun addSuite(suite: TestSuite): Boolean {
        return _suites.add(suite)
    }

    fun addPlans(plansToAdd: List<TestPlan>): Boolean {
        // Returns false when plansToAdd is empty, since addAll reports whether the list changed.
        return this.plans.addAll(plansToAdd)
    }

    fun addRuns(runsToAdd: List<TestRun>): Boolean {
        return this.runs.addAll(runsToAdd)
    }

    fun addRun(testRun: TestRun): Boolean {
        return this.runs.add(testRun)
    }

    fun onError(error: Throwable): Boolean {
        return _errors.add(error)
    }

    /**
     * Volatile so that a cancellation set on one thread is seen by another thread reading
     * isCancelled.
     */
    @Volatile
    private var cancelled: Boolean = false
    override val isCancelled: Boolean get() = cancelled

    fun setCancelled(isCancelled: Boolean) {
        this.cancelled = isCancelled
    }

    override fun toString(): String = "$name (${suites.size} suite(s), ${errors.size} error(s))"
}
