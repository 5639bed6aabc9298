/*
 * Asks the profiler for a snapshot through the given communication object when triggered. A
 * successful response is handed to processResponse together with the communication's SDK and the
 * process handler. The callback is added with Guava's direct executor, so it runs on whichever
 * thread completes the future, or at once if the future is already done. update disables the
 * action once the process has terminated.
 */
package com.jetbrains.python.profiler

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.intellij.execution.process.ProcessHandler
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

/**
 * Asks the profiler to capture a snapshot and processes the response.
 */
class SnapshotAction(val project: Project,
                     val profilerCommunication: ProfilerCommunication,
                     val processHandler: ProcessHandler)
  : AnAction("Capture Snapshot", "Dumps prifiling snapshot to a file and opens it", AllIcons.Actions.ProfileCPU) {
  override fun actionPerformed(e: AnActionEvent?) {
    val snapshotFuture = profilerCommunication.captureSnapshot()
    Futures.addCallback(snapshotFuture, object : FutureCallback<ProfilerResponse> {
      override fun onFailure(t: Throwable?) {
        throw UnsupportedOperationException()
      }

      override fun onSuccess(response: ProfilerResponse) {
        processResponse(project, profilerCommunication.sdk, response, processHandler)
      }

    }, MoreExecutors.directExecutor())
  }

  override fun update(e: AnActionEvent?) {
    // A null event leaves the presentation unchanged.
    if (e != null) e.presentation.isEnabled = !processHandler.isProcessTerminated
  }
}
