/*
 * Builds a request that adds one result to TestRail. The endpoint is chosen by the ids the result
 * carries, and the client's result fields go with the request.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Result
import com.codepine.api.testrail.model.Run

private class ResultAddRequestFactory(private val result: Result, private val testRailClient: TestRailClient,
                                      private val run: Run): (TestRail) -> Request<Result> {
  override fun invoke(testRail: TestRail): Request<Result> {
    val results = testRail.results()
    // A positive test id takes priority. Otherwise a positive case id posts against the run, so
    // testId 0 with caseId 7 adds a result for case 7 in run.id. With neither id set, it throws.
    return when {
      (result.testId > 0) -> results.add(result.testId, result, testRailClient.resultFields)
      (result.caseId != null && result.caseId > 0) ->
        results.addForCase(run.id, result.getCaseId(), result, testRailClient.resultFields)
      else -> throw IllegalArgumentException("Neither getTestId nor getCaseId are set: $result")
    }
  }
}
