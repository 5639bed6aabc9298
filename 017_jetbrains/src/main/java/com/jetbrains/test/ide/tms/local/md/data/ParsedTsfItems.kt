/*
 * Exposes the test suites and test runs produced by parsing as two read-only lists.
 */
package com.jetbrains.test.ide.tms.local.md.data

import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.integrations.core.ImportedTestSuite

interface ParsedTsfItems {

    val parsedTestSuites: List<ImportedTestSuite>
    val parsedTestRuns: List<ImportedTestRun>
}
