/*
 * Builds the TestRail request that fetches the plan whose id is fixed at construction, for any
 * client passed in.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Plan

private class PlanGetRequestFactory(private val id: Int):

  (TestRail) -> Request<Plan> {
    override fun invoke(testRail: TestRail): Request<Plan> =
      testRail.plans().get(id)


}
