/*
 * Keeps the getInstance and createRunner entry points working by handing runner creation to
 * SshTerminalRunnerProvider.getRunner. Callers therefore get the same runner that the provider
 * lookup picks.
 */
package com.jetbrains.plugins.remotesdk.console

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.jetbrains.python.remote.console.SshConsoleOptionsProvider

@Deprecated("Use SshTerminalRunnerProvider instead")
open class SshTerminalRunnerFactory(val project: Project) {

  companion object {
    /**
     * Builds a new factory on each call, and nothing is cached between calls.
     */
    @JvmStatic
    fun getInstance(project: Project): SshTerminalRunnerFactory = SshTerminalRunnerFactory(project)
  }

  open fun createRunner(optionsProvider: SshConsoleOptionsProvider, data: RemoteCredentials): SshTerminalCachingRunner {
    return SshTerminalRunnerProvider.getRunner(project, optionsProvider, data)
  }
}
