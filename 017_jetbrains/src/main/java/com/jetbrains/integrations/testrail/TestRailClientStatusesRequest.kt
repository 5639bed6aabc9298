/*
 * The object holds no state, so one shared instance builds the request listing TestRail statuses
 * as a single unpaged list.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Status

internal object TestRailClientStatusesRequest : (TestRail) -> Request<List<Status>> {
  override fun invoke(testRail: TestRail) = testRail.statuses().list()
}
