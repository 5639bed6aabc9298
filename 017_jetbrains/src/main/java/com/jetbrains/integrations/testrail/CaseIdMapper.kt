/*
 * Maps a TestRail test to a CaseIdExt that holds its case id and its own test id.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.model.Test
import com.jetbrains.integrations.testrail.model.CaseIdExt

private object CaseIdMapper : (Test) -> CaseIdExt {
  override fun invoke(test: Test) = CaseIdExt(test.caseId, test.id)
}
