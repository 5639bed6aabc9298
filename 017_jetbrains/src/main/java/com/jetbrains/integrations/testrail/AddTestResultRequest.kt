/*
 * Builds a request that adds one result to the test with id tid, and passes along the client's
 * resultFields.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Result

private class AddTestResultRequest(private val tid: Int, private val result: Result, private val client: TestRailClient):
    (TestRail) -> Request<Result> {
  override fun invoke(tr: TestRail): Request<Result> = tr.results().add(tid, result, client.resultFields)
}
