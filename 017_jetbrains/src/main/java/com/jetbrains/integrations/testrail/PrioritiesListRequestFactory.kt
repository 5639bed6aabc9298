/*
 * Single shared object that builds the TestRail request listing priorities; it holds no state of
 * its own.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Priority

private object PrioritiesListRequestFactory: ((TestRail) -> Request<List<Priority>>) {
  override fun invoke(testRail: TestRail): Request<List<Priority>> = testRail.priorities().list()
}
