/*
 * Imports one TestRail case into a section wrapper. Each call converts the case through the
 * client's importCase extension and appends the result to the wrapper. The wrapper, the client and
 * the source section are fixed at construction and shared by every call.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Case
import com.codepine.api.testrail.model.Section
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.testrail.model.TestRailSectionWrapper

private class ImportSectionCaseAction(private val section: TestRailSectionWrapper,
                                      private val testRailClient: TestRailClient,
                                      private val sectionToImport: Section):

  (ProgressListener, Case) -> Unit {
    override fun invoke(caseProgressListener: ProgressListener,
                        case: Case) {
      // The source section's depth and the per-case progress listener both go to importCase, so
      // each case imports at that depth and reports its own progress.
      val importedTestCase = with(testRailClient) { case.importCase(sectionToImport.depth, caseProgressListener) }
      section += importedTestCase
    }


}
