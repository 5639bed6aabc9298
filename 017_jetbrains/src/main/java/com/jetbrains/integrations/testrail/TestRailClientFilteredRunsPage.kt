/*
 * Builds a paged request for TestRail runs under id, with offset and limit supplied on each call,
 * then hands it with the stored filters to runMultiple.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Run

internal class TestRailClientFilteredRunsPage(
    private val id: Int, private val filters: Array<out (TestRail.Runs.List) -> TestRail.Runs.List>
) : (TestRail, Int, Int) -> PageRequest<Run> {
  override fun invoke(
      testRail: TestRail, offset: Int, limit: Int
  ) = testRail.runs().list(id, offset, limit).runMultiple(*filters)
}
