package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectId
import java.util.UUID

object RdProjectIdUtils {
  /**
   * A fresh id for a project opened on this machine, in the "<rd-machine-id>:<id>" form of the light project ids;
   * the caller keeps it in the project's user data, so each project gets one.
   */
  fun newUniqueLocalProjectId(project: Project): RdProjectId =
    RdProjectId("${getOrCreateLocalRdMachineId()}:${UUID.randomUUID()}")
}
