/*
 * Wraps an already-built page request so it fits where a function from TestRail to a request is
 * expected, and ignores tr.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail

private class ResponseRequest(private val request: PageRequest<*>):
    (TestRail) -> Request<*> {
  override fun invoke(tr: TestRail) = request
}
