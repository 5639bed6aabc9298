/*
 * Turns an id into a function that builds the TestRail request listing the suites for it as one
 * unpaged list.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Suite

internal class TestRailClientSuitesRequest(private val id: Int) : (TestRail) -> Request<List<Suite>> {
  override fun invoke(testRail: TestRail) = testRail.suites().list(id)
}
