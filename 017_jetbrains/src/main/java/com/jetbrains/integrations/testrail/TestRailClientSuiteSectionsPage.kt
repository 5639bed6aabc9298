/*
 * Works like the plain sections page, but narrows the paged section listing to suiteId as well as
 * id, with offset and limit given on each invocation.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Section

internal class TestRailClientSuiteSectionsPage(
    private val id: Int, private val suiteId: Int
) : (TestRail, Int, Int) -> PageRequest<Section> {
  override fun invoke(
      testRail: TestRail, offset: Int, limit: Int
  ) = testRail.sections().list(id, suiteId, offset, limit)
}
