/*
 * Models a TMS connection key in two concrete forms: an application-wide id, and an id scoped to
 * one project's location hash. The companion factories build either form. fromString reverses
 * toString by splitting on the separator: one section yields an application-level id, and two
 * sections yield a project-level id. validForProject lets callers filter connections. Application
 * ids match every project, while project ids match only the project whose locationHash equals the
 * stored hash. Equality and hashing combine the concrete class with the stored fields, so the two
 * forms never compare equal, even when they share a connectionId.
 */
package com.jetbrains.test.ide.tms

import com.intellij.openapi.project.Project

import org.jetbrains.annotations.ApiStatus

/**
 * Identifies a TMS connection, either application-wide or bound to an IDE project by its location hash.
 */
@ApiStatus.Experimental
sealed class TmsConnectionId private constructor(val connectionId: String) {
  companion object {
    const val PathSeparator = "/"

    /**
     * Any other section count throws. A hash or connection id that itself contains the separator
     * therefore cannot round-trip: "h/a/b" splits into three sections and fails.
     */
    fun fromString(path: String): TmsConnectionId = path.split(PathSeparator).let { pathSections ->
      when (pathSections.size) {
        1 -> appLevel(pathSections[0])
        2 -> projectLevel(pathSections[0], pathSections[1])
        else -> throw AssertionError("Failed to parse TMS connection path: '$path'. " +
                                     "Expected 1 or 2 sections, found ${pathSections.size}")
      }
    }

    fun projectLevel(project: Project, connectionId: String): TmsConnectionId =
      projectLevel(project.locationHash, connectionId)

    fun projectLevel(projectHash: String, connectionId: String): TmsConnectionId {
      return ProjectLevelTmsConnectionId(projectHash, connectionId)
    }

    fun appLevel(connectionId: String): TmsConnectionId {
      return AppLevelTmsConnectionId(connectionId)
    }
  }

  abstract fun validForProject(project: Project): Boolean

  class AppLevelTmsConnectionId(connectionId: String) : TmsConnectionId(connectionId) {
    override fun validForProject(project: Project): Boolean = true

    override fun equals(other: Any?): Boolean {
      return this === other || (other is AppLevelTmsConnectionId && this.connectionId == other.connectionId)
    }

    override fun hashCode(): Int {
      var result = javaClass.hashCode()
      result = 31 * result + connectionId.hashCode()
      return result
    }

    override fun toString(): String = connectionId
  }

  class ProjectLevelTmsConnectionId(val projectHash: String, connectionId: String) : TmsConnectionId(connectionId) {
    override fun validForProject(project: Project): Boolean = project.locationHash == projectHash

    override fun equals(other: Any?): Boolean {
      return when {
        this === other -> true
        other is ProjectLevelTmsConnectionId ->
          if (this.projectHash != other.projectHash)
            false
          else
            this.connectionId == other.connectionId
        else -> false
      }
    }

    override fun hashCode(): Int {
      var result = javaClass.hashCode()
      result = 31 * result + projectHash.hashCode()
      result = 31 * result + connectionId.hashCode()
      return result
    }

    override fun toString(): String {
      return projectHash + PathSeparator + connectionId
    }
  }
}
