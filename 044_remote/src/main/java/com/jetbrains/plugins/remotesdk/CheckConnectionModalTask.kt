/*
 * Runs doCheckConnection under a cancellable modal progress and keeps any RemoteSdkException
 * instead of letting it leave run; once the task has finished, the caller calls
 * checkConnectionResult to rethrow it.
 */
package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.ConnectionBuilder

/**
 * Checks that the host is reachable under a modal progress; the caller reads the outcome afterwards.
 */
internal class CheckConnectionModalTask(project: Project?, private val connectionBuilder: ConnectionBuilder) :
  Task.Modal(project, RemoteSdkBundle.message("progress.text.connecting.to.0", connectionBuilder.host), true) {
  /**
   * Set on the task's thread in run and read after the task ends; stays null when the check
   * passed.
   */
  private var error: RemoteSdkException? = null

  override fun run(indicator: ProgressIndicator) {
    try {
      doCheckConnection(indicator, connectionBuilder)
    }
    catch (e: RemoteSdkException) {
      error = e
    }
  }

  @Throws(RemoteSdkException::class)
  fun checkConnectionResult() {
    error?.let { throw it }
  }
}
