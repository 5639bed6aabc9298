/*
 * Builds a paged results request for test tid; client.resultFields is read on every invocation, so
 * each page uses whatever fields the client holds at that moment.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Result

internal class TestRailClientTestResultsPage(
    private val tid: Int, private val client: TestRailClient
) : (TestRail, Int, Int) -> PageRequest<Result> {
  override fun invoke(
      testRail: TestRail, offset: Int, limit: Int
  ) = testRail.results().list(tid, client.resultFields, offset, limit)
}
