/*
 * Callback contract for the start and end of an import for a project and connection, optionally
 * narrowed to one TMS element, which may be null.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.openapi.project.Project
import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.test.ide.tms.settings.TmsConnectionDescriptor

interface TmsImportStatusListener {
  fun importStartedFor(
    project: Project,
    connectionDescriptor: TmsConnectionDescriptor,
    specificElement: TmsElement?,
  )

  fun importCompletedFor(
    project: Project,
    connectionDescriptor: TmsConnectionDescriptor,
    specificElement: TmsElement?,
  )
}
