/*
 * Imports the selected cases of one suite into the project wrapper, and is the per-item action
 * that SuiteImporter runs for each matching pair of suite id and case selection.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Suite
import com.jetbrains.integrations.core.ProgressListener
import com.jetbrains.integrations.testrail.model.CaseIds
import com.jetbrains.integrations.testrail.model.TestRailProjectWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.Pair
import kotlin.Unit

internal class ImportSuiteCases(
  private val project: TestRailProjectWrapper,
  private val client: TestRailClient,
  private val suite: Suite,
  private val importLifetime: Lifetime
) : (ProgressListener, Pair<Int, CaseIds.SelectedCases>) -> Unit {
  override fun invoke(suiteProgressListener: ProgressListener, suiteIdWithCaseIds: Pair<Int, CaseIds.SelectedCases>) {
    // Only the case selection in second is read, because SameSuiteFilter has already matched the
    // suite id in first. The imported result is added to project with += under importLifetime.
    project +=
      client.importSuite(suite, suiteIdWithCaseIds.second, suiteProgressListener, importLifetime)
  }
}
