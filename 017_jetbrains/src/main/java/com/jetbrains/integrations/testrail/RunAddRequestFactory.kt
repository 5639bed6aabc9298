/*
 * Builds a request that adds a run under the id, with its suite id set first; the suite id may be
 * null.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Run

private class RunAddRequestFactory(private val id: Int, private val suiteId: Int?, private val init: (Run) -> Unit):

  (TestRail) -> Request<Run> {
    override fun invoke(testRail: TestRail): Request<Run> {
      val runs = testRail.runs()
      val run = Run().setSuiteId(suiteId)
      // The init callback runs after the suite id is set, so it can still replace the suite id.
      init(run)
      return runs.add(id, run)
    }


  }
