/*
 * Defines an extension point where plugins can supply their own caching SSH terminal runner for
 * given credentials and console options. A lookup asks the registered providers in turn and falls
 * back to a default runner when none applies.
 */
package com.jetbrains.plugins.remotesdk.console

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.jetbrains.python.remote.console.SshConsoleOptionsProvider

interface SshTerminalRunnerProvider {
  fun isApplicable(project: Project, optionsProvider: SshConsoleOptionsProvider, data: RemoteCredentials): Boolean
  fun createRunner(project: Project, optionsProvider: SshConsoleOptionsProvider, data: RemoteCredentials): SshTerminalCachingRunner

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<SshTerminalRunnerProvider> =
      ExtensionPointName.create("RemoteRun.sshTerminalRunnerProvider")

    @JvmStatic
    fun getRunner(project: Project, optionsProvider: SshConsoleOptionsProvider, data: RemoteCredentials): SshTerminalCachingRunner {
      // Takes the first registered provider whose isApplicable returns true for this project,
      // these options and these credentials.
      val provider = EP_NAME.findFirstSafe { it.isApplicable(project, optionsProvider, data) }
      provider?.createRunner(project, optionsProvider, data)?.let { return it }

      // Reached when no provider applies. The default runner is built with the charset from the
      // console options.
      return SshTerminalCachingRunner(project, data, optionsProvider.getCharset())
    }
  }
}
