/*
 * Builds one page of the plan list for the id fixed at construction. Offset and limit come with
 * each call, so a caller can step through the pages. The stored filters go to runMultiple on every
 * page.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Plan

private class PlansPageRequestFactory(private val id: Int, private val filters: Array<((TestRail.Plans.List) -> TestRail.Plans.List)>):

  (TestRail, Int, Int) -> PageRequest<Plan> {
    override fun invoke(testRail: TestRail,
                        offset: Int,
                        limit: Int): PageRequest<Plan> =
      testRail.plans().list(id, offset, limit).runMultiple(*filters)


}
