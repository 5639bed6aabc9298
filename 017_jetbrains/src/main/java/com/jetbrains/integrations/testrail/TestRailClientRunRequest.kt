/*
 * Turns a run id into a function that builds the TestRail request fetching that one run from a
 * given client.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Run

internal class TestRailClientRunRequest(private val id: Int) : (TestRail) -> Request<Run> {
  override fun invoke(testRail: TestRail) = testRail.runs().get(id)
}
