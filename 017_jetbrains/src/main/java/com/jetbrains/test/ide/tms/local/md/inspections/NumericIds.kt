/*
 * Helpers for the Markdown-local TMS index: one locates the project's active index, and the other
 * scans it for numeric ids that are used more than once.
 */
package com.jetbrains.test.ide.tms.local.md.inspections

import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.data.TmsDataMemoryIndex
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.getNumericTmsId
import com.jetbrains.test.ide.tms.data.traverse
import com.jetbrains.test.ide.tms.local.md.data.MarkdownLocalTmsIntegrationServiceId
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * Takes the first available index whose connection uses the Markdown-local service and is a
 * project-level connection valid for this project, or null if none matches.
 */
val Project.activeMdLocalTmsIndex: TmsDataMemoryIndex?
  get() = TmsDataStorage.instance.availableIndices.firstOrNull { index ->
    with(index.connectionDescriptor) {
      serviceId == MarkdownLocalTmsIntegrationServiceId &&
      id is TmsConnectionId.ProjectLevelTmsConnectionId &&
      id.validForProject(this@activeMdLocalTmsIndex)
    }
  }

/**
 * Passes the snapshot's top-level suites, plans and runs to traverse and counts only TElement
 * instances that have a numeric id. For example, ids 3, 5, 3, 3 give {3}.
 */
inline fun <reified TElement : IdentifiableTestSpecificationElement> getDuplicateNumericIdsFor(index: TmsDataMemoryIndex): HashSet<Int> {
  val existingIDs = HashSet<Int>()
  val duplicateNumericIDs = HashSet<Int>()

  val allElements = index.snapshot.topLevelSuites + index.snapshot.topLevelPlans + index.snapshot.topLevelRuns

  allElements.traverse { element ->
    if (element !is TElement) return@traverse
    val myId = element.getNumericTmsId()
    if (myId == null) return@traverse

    // add returns false for an id already seen, so that id is recorded as a duplicate, only once.
    if (!existingIDs.add(myId))
      duplicateNumericIDs.add(myId)
  }
  return duplicateNumericIDs
}
