/*
 * Builds a request that fetches a single case by id, along with the values named in the client's
 * caseFieldsValues.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.Request
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Case

private class CaseRequest(private val id: Int, private val client: TestRailClient):
    (TestRail) -> Request<Case> {

  override fun invoke(tr: TestRail): Request<Case> = tr.cases()[id, client.caseFieldsValues]

}
