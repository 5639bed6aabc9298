/*
 * Turns a test id into a function that builds the TestRail request fetching that one test from a
 * client.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Test

internal class TestRailClientTestRequest(private val id: Int) : (TestRail) -> Request<Test> {
  override fun invoke(testRail: TestRail) = testRail.tests().get(id)
}
