// Stand-in for the IDE host: attaching a folder to the open project as a new module (not done here: one project, its modules fixed).
package com.intellij.platform

import com.intellij.openapi.project.Project
import com.intellij.projectImport.ProjectOpenedCallback
import java.nio.file.Path

@Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
suspend fun attachToProjectAsync(projectToClose: Project, projectDir: Path, callback: ProjectOpenedCallback?): Boolean = false
