/*
 * Turns a section id into a function that builds the TestRail request fetching that section, given
 * a client at call time.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Section

internal class TestRailClientSectionRequest(private val id: Int) : (TestRail) -> Request<Section> {
  override fun invoke(testRail: TestRail) = testRail.sections().get(id)
}
