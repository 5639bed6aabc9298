/*
 * Keeps only the pairs of suite id and case selection whose id equals this suite's id; for
 * example, the pair (5, cases) passes for suite 5.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Suite
import com.jetbrains.integrations.testrail.model.CaseIds
import kotlin.Pair

internal class SameSuiteFilter(private val suite: Suite) : (Pair<Int, CaseIds.SelectedCases>) -> Boolean {
  override fun invoke(suiteIdWithCaseIds: Pair<Int, CaseIds.SelectedCases>) = suiteIdWithCaseIds.first == suite.id
}
