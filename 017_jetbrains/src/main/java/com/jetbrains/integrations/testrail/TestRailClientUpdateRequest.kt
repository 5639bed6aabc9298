/*
 * Holds one Plan and, given a TestRail client, builds the request to update it, passing the stored
 * plan object as it is.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Plan

internal class TestRailClientUpdateRequest(private val plan: Plan) : (TestRail) -> Request<Plan> {
  override fun invoke(testRail: TestRail) = testRail.plans().update(plan)
}
