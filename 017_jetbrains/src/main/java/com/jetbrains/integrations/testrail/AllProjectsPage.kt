/*
 * Produces the request for one page of the project list at a given offset and limit, and applies
 * the supplied filters through runMultiple.
 */
package com.jetbrains.integrations.testrail

import com.codepine.api.testrail.PageRequest
import com.codepine.api.testrail.TestRail
import com.codepine.api.testrail.model.Project

private class AllProjectsPage(private vararg val filters: TestRail.Projects.List.() -> TestRail.Projects.List):
    (TestRail, Int, Int) -> PageRequest<Project> {
  override fun invoke(tr: TestRail, offset: Int, limit: Int): PageRequest<Project> =
      tr.projects().list(offset, limit).runMultiple(*filters)
}
