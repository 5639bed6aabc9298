// Stand-in for the IDE host: a project's id for frontend and backend (a plain one; not kept in the project)
package com.intellij.platform.project

import com.intellij.openapi.project.Project

@Suppress("UnusedReceiverParameter")
fun Project.projectId(): ProjectId = ProjectId()

/** Gives the project the id it has for frontend and backend (not kept here). */
@Suppress("UnusedReceiverParameter", "UNUSED_PARAMETER")
fun Project.setNewProjectId(id: ProjectId) {}
