/*
 * Accepts a suite only if its id is contained in the given suite selection.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Suite
import com.jetbrains.integrations.testrail.model.SuiteIds

private class UniqueSuiteFilter(private val suiteIds: SuiteIds) : (Suite) -> Boolean {
  override fun invoke(suite: Suite) = suiteIds.contains(suite.id)
}
