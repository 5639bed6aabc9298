/*
 * Single shared object that builds the TestRail request listing result fields; it holds no state
 * of its own.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.ResultField

private object ResultFieldsListRequestFactory: ((TestRail) -> Request<List<ResultField>>) {
  override fun invoke(testRail: TestRail): Request<List<ResultField>> = testRail.resultFields().list()
}
