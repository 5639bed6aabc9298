/*
 * Builds, for any TestRail client it is given, the request that fetches the milestone whose id is
 * fixed at construction.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Milestone

private class MilestoneRequestFactory(private val id: Int):

  (TestRail) -> Request<Milestone> {
    override fun invoke(testRail: TestRail): Request<Milestone> =
      testRail.milestones().get(id)


}
