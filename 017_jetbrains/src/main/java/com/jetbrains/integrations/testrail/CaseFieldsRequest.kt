/*
 * Builds a request that lists the case fields, and holds no state of its own.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.CaseField

private object CaseFieldsRequest : (TestRail) -> Request<List<CaseField>> {
  override fun invoke(tr: TestRail) = tr.caseFields().list()
}
