/*
 * Turns userId into a function that builds the TestRail request listing users for it as one
 * unpaged list.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.User

internal class TestRailClientUsersRequest(private val userId: Int) : (TestRail) -> Request<List<User>> {
  override fun invoke(testRail: TestRail) = testRail.users().list(userId)
}
