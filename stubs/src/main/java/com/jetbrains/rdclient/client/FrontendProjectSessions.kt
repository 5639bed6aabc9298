// Stand-in for the IDE host: a split-mode frontend project's session with its backend (no backend connects here, so there is none)
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project

val Project.frontendProjectSessionOrNull: ClientProjectSession?
  get() = null

val Project.frontendProjectSession: ClientProjectSession
  get() = frontendProjectSessionOrNull ?: throw IllegalStateException("$this has no frontend session: no backend is connected")

/** The same session, for the callers that ask for it by function. */
@JvmName("frontendProjectSessionOf")
fun Project.getFrontendProjectSession(): ClientProjectSession = frontendProjectSession
