/*
 * Reads the open projects and this JVM's process id afresh on every call and gives them in two
 * forms: getStatus as an UnattendedHostStatus value, and getStatusJson as a JSON string of the
 * form {"pid":…,"projects":[{"name":…,"basePath":…}]}.
 */
package com.jetbrains.rdserver.unattendedHost

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.intellij.openapi.project.ProjectManager
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus

/**
 * The unattended host's status as the status endpoint reports it: the process id and the open projects.
 */
internal object UnattendedStatusUtil {
  fun getStatus(): UnattendedHostStatus {
    val projects = ProjectManager.getInstance().openProjects.map { project ->
      UnattendedHostStatus.Project(project.name, project.basePath)
    }
    return UnattendedHostStatus(ProcessHandle.current().pid(), projects)
  }

  fun getStatusJson(): String {
    val projects = JsonArray()
    for (project in ProjectManager.getInstance().openProjects) {
      projects.add(JsonObject().also { json ->
        json.addProperty("name", project.name)
        json.addProperty("basePath", project.basePath)
      })
    }
    // With no open projects the projects array is still written, just empty.
    return JsonObject().also { json ->
      json.addProperty("pid", ProcessHandle.current().pid())
      json.add("projects", projects)
    }.toString()
  }
}
