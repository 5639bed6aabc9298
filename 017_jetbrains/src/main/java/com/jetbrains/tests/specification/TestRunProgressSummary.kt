/*
 * Holds immutable counts of test results by status, with one shared summary of all zeros.
 */
package com.jetbrains.tests.specification

class TestRunProgressSummary(
        val untestedCount: Int,
        val passedCount: Int,
        val failedCount: Int,
        val retestCount: Int,
        val blockedCount: Int) {

    companion object {
        val zero = TestRunProgressSummary(0, 0, 0, 0, 0)
    }
}
