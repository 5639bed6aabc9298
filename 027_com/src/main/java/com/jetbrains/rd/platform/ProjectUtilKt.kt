/*
 * Attaches an RdProjectId to a Project as user data and finds an open Project by that ID. The
 * rdProjectId getter throws when no ID is set, while the OrNull forms do not.
 * getOrCreateLocalRdProjectId stores a new local ID on the first call and returns the stored one
 * afterwards.
 */
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.RdProjectId

val rdEarlyProjectDir = Key<String>("rd.early.project.dir")

private val rdProjectUniqueId = Key<RdProjectId>("rd.project.uniqueId")

var Project.rdProjectId: RdProjectId
  get() = getUserData(rdProjectUniqueId)
          ?: error("rdProjectId must not be null. project: $this")
  set(value) {
    putUserData(rdProjectUniqueId, value)
  }

val Project.rdProjectIdOrNull: RdProjectId?
  get() = getUserData(rdProjectUniqueId)

/**
 * Recommended to use [toProjectOrThrow] explicitly
 */
@Deprecated(message = "Call toProjectOrThrow explicitly", replaceWith = ReplaceWith("toProjectOrThrow()"))
fun RdProjectId.toProject(): Project = toProjectOrThrow()

fun RdProjectId.toProjectOrThrow() = toProjectOrNull() ?: error("Can not find opened project with id ${this@toProjectOrThrow}")

/**
 * Returns null when no open project carries this ID and also when more than one does.
 */
fun RdProjectId.toProjectOrNull() = ProjectManager.getInstance().openProjects.singleOrNull { it.getUserData(rdProjectUniqueId) == this }

fun Project.getOrCreateLocalRdProjectId(): RdProjectId = getUserData(rdProjectUniqueId)
  ?: RdProjectIdUtils.newUniqueLocalProjectId(this).also { putUserData(rdProjectUniqueId, it) }
