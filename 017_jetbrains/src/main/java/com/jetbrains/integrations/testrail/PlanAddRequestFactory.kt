/*
 * Builds a request that adds a plan with the given name under the id fixed at construction.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Plan

private class PlanAddRequestFactory(private val id: Int, private val name: String,
                                    private val init: (Plan) -> Unit):

  (TestRail) -> Request<Plan> {
    override fun invoke(testRail: TestRail): Request<Plan> {
      val plans = testRail.plans()
      val plan = Plan().setName(name)
      // The init callback runs after the name is set, so it can fill in other fields or replace
      // the name before the request is built.
      init(plan)
      return plans.add(id, plan)
    }


  }
