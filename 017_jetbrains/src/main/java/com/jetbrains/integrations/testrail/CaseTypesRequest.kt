/*
 * Builds a request that lists the case types, and holds no state, so one shared object serves
 * every call.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.CaseType

private object CaseTypesRequest : (TestRail) -> Request<List<CaseType>> {
  override fun invoke(tr: TestRail) = tr.caseTypes().list()
}
