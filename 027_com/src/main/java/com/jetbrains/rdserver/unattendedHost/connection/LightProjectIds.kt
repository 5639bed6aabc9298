package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.platform.project.ProjectId
import com.jetbrains.rd.ide.model.RdProjectId

/**
 * The ids a light client declared for a project it hands over: the project is opened under them.
 */
data class LightProjectIds(val rdProjectId: RdProjectId, val kernelProjectId: ProjectId)
