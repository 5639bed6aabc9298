/*
 * Imports one TestRail section into a suite wrapper. Each call asks the client to import the
 * section under the suite's project id and suite id, then appends the imported section to the
 * wrapper. The wrapper, client, suite, case id set and import lifetime are fixed at construction,
 * so every section imported through one instance shares them. The caller supplies a progress
 * listener for each section.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Section
import com.codepine.api.testrail.model.Suite
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.testrail.model.CaseIds
import com.jetbrains.integrations.testrail.model.TestRailSuiteWrapper
import com.jetbrains.rd.util.lifetime.Lifetime

private class ImportSuiteSectionAction(private val suite: TestRailSuiteWrapper, private val testRailClient: TestRailClient,
                                       private val suiteToImport: Suite, private val caseIds: CaseIds,
                                       private val importLifetime: Lifetime):

  (ProgressListener, Section) -> Unit {
    override fun invoke(sectionProgressListener: ProgressListener,
                        section: Section) {
      val importedTestSection = testRailClient.importSection(section, suiteToImport.projectId, suiteToImport.id,
                                                             caseIds, sectionProgressListener, importLifetime)
      suite += importedTestSection
    }


}
