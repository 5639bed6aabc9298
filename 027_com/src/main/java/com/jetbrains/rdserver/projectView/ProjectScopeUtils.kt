package com.jetbrains.rdserver.projectView

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile

object ProjectScopeUtils {
  /** The scope a node's file is in, as a client shows it: the project's files, or none for a file outside them. */
  fun getScope(project: Project, file: VirtualFile?): String? =
    if (file != null && ProjectFileIndex.SERVICE.getInstance(project).isInContent(file)) "Project Files" else null
}
