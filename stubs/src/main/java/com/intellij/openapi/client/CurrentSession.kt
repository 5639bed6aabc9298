// Stand-in for the IDE host: the session code runs in: here always the local user's (no remote client connects).
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

val Project.currentSession: ClientProjectSession
  get() = LocalProjectSession(this)

private class LocalProjectSession(private val project: Project) : ClientProjectSession, ClientAppSession {
  override fun getClientId(): ClientId = ClientId.localId
  override fun getProject(): Project = project
  override fun getAppSession(): ClientAppSession = this
}
