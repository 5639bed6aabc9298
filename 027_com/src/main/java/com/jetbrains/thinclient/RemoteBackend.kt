package com.jetbrains.thinclient

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel

/**
 * A split-mode frontend project's backend. Its [solution] is the Solution model of the project's session protocol; it throws
 * while the project has no session with a backend.
 */
@Service(Service.Level.PROJECT)
class RemoteBackend(private val project: Project) {
  val solution: Solution
    get() = project.frontendProjectSession.protocolModel

  companion object {
    fun getInstance(project: Project): RemoteBackend = project.service()
  }
}
