/*
 * Imports one suite into the project wrapper, and the suite selection decides how. When all suites
 * are selected, every case of the suite is imported directly. When only some suites are selected,
 * the pairs for this suite are filtered out and each is passed to ImportSuiteCases, under the same
 * progress listener and lifetime.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Suite
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.core.forEachWithProgress
import com.jetbrains.integrations.testrail.model.CaseIds
import com.jetbrains.integrations.testrail.model.SuiteIds
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.Unit

private class SuiteImporter(
  private val suiteIds: SuiteIds,
  private val project: TestRailProjectWrapper,
  private val client: TestRailClient,
  private val importLifetime: Lifetime
) : (ProgressListener, Suite) -> Unit {
  override fun invoke(suiteProgressListener: ProgressListener, suite: Suite) {
    when (suiteIds) {
      is SuiteIds.AllSuites -> project +=
        client.importSuite(
          suite,
          CaseIds.AllCases,
          suiteProgressListener,
          importLifetime
        )

      is SuiteIds.SelectedSuites -> suiteIds.suiteIdsWithCaseIds.asSequence().filter(SameSuiteFilter(suite)).toList()
        .forEachWithProgress(suiteProgressListener, importLifetime, ImportSuiteCases(project, client, suite, importLifetime))

    }
  }
}
