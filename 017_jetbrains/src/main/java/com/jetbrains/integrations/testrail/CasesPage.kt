/*
 * Requests one page of cases for the given id, suite and optional section, along with the client's
 * case field values.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Case

private class CasesPage(private val id: Int, private val suiteId: Int?, private val client: TestRailClient, private val sectionId: Int?) :
    (TestRail, Int, Int) -> PageRequest<Case> {

  override fun invoke(tr: TestRail, offset: Int, limit: Int): PageRequest<Case> =
      tr.cases()
          .list(id, suiteId!!, client.caseFieldsValues, offset, limit)
          .sectionId(sectionId)

}
