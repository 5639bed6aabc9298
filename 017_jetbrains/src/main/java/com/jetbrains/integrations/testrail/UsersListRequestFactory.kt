/*
 * Single shared object that builds the TestRail request listing users; it holds no state of its
 * own.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.User

private object UsersListRequestFactory: ((TestRail) -> Request<List<User>>) {
  override fun invoke(testRail: TestRail): Request<List<User>> = testRail.users().list()
}
