/*
 * Builds one bulk request that posts every result in the list to the run through addForCases,
 * together with the client's result fields, instead of sending one request per result.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Result
import com.codepine.api.testrail.model.Run

private class ResultsAddForCasesRequestFactory(private val run: Run, private val results: List<Result>,
                                               private val testRailClient: TestRailClient): (TestRail) -> Request<List<Result>> {
  override fun invoke(testRail: TestRail): Request<List<Result>> = testRail.results().addForCases(run.id, results,
                                                                                                  testRailClient.resultFields)
}
