// Stand-in for the IDE host: a project's id as sent between frontend and backend
package com.intellij.platform.project

import kotlinx.serialization.Serializable

@Serializable
class ProjectId {
  fun serializeToString(): String = ""
}
