/*
 * Builds the TestRail request that fetches the project whose id is fixed at construction, for any
 * client passed in.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Project

private class ProjectGetRequestFactory(private val id: Int):

  (TestRail) -> Request<Project> {
    override fun invoke(testRail: TestRail): Request<Project> =
      testRail.projects().get(id)


}
