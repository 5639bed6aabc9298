package com.jetbrains.rdserver.unattendedHost

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.openapi.project.ProjectManager

/**
 * The unattended host's status as the status endpoint reports it: the process id and the open projects.
 */
internal object UnattendedStatusUtil {
  fun getStatusJson(): String {
    val projects = JsonArray()
    for (project in ProjectManager.getInstance().openProjects) {
      projects.add(JsonObject().also { json ->
        json.addProperty("name", project.name)
        json.addProperty("basePath", project.basePath)
      })
    }
    return JsonObject().also { json ->
      json.addProperty("pid", ProcessHandle.current().pid())
      json.add("projects", projects)
    }.toString()
  }
}
