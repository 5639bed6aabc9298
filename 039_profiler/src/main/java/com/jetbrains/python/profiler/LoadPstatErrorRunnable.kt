/*
 * Reports a failed snapshot load in a dialog, picking the message from the process's stderr. A
 * marshal decoding error becomes a format warning; any other failure is logged and shown with its
 * exit code.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.ui.Messages

internal class LoadPstatErrorRunnable(private val po: BinaryProcessOutput) : Runnable {

  override fun run() {
    val error = po.getProcessOutput().getStderr()
    if (error.contains("ValueError: bad marshal data (unknown type code)")) {
      Messages.showErrorDialog("Not a snapshot file or snapshot has been probably captured using different version of Python",
        "Incorrect Snapshot Format")
    }
    else {
      LOG.error(error)
      Messages.showErrorDialog("Exit code: ${po.getExitCode()}", "Error Opening Snapshot")
    }
  }
}
