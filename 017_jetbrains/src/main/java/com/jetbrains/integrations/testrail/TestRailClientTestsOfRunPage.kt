/*
 * Builds a paged request for the tests under the stored id, with offset and limit supplied by the
 * caller on each invocation.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Test

internal class TestRailClientTestsOfRunPage(private val id: Int) : (TestRail, Int, Int) -> PageRequest<Test> {
  override fun invoke(testRail: TestRail, offset: Int, limit: Int) = testRail.tests().list(id, offset, limit)
}
