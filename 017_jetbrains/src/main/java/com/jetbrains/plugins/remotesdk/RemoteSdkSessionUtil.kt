/*
 * Checks that an SSH host is reachable by opening and closing an SFTP channel on a pooled thread,
 * while the calling thread polls that future every 100 ms and checks its progress indicator for
 * cancellation. The pooled thread hands back any connection error as a RemoteSdkException value,
 * and the waiter rethrows it. Interruption or a cancelled future becomes a
 * ProcessCanceledException. checkConnection reuses the current indicator when there is one;
 * otherwise it runs a modal task through invokeAndWait and reads the result afterwards.
 */
@file:JvmName("RemoteSdkSessionUtil")

package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.ConnectionBuilder
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@Throws(ProcessCanceledException::class, RemoteSdkException::class)
internal fun doCheckConnection(pi: ProgressIndicator?, connectionBuilder: ConnectionBuilder) {
  val host = connectionBuilder.host

  // The pooled thread returns the connection error instead of throwing it
  val future = ApplicationManager.getApplication().executeOnPooledThread(Callable {
    pi?.text = RemoteSdkBundle.message("progress.text.connecting.to.0", host)
    try {
      // The channel is opened only to prove the connection works and is closed at once; a null
      // result means success.
      connectionBuilder.openSftpChannel(60).close()
      null
    }
    catch (e: Exception) {
      RemoteSdkException(RemoteSdkBundle.message("dialog.message.error.connecting.to.remote.host.0", host), e)
    }
  })
  while (!waitForConnection(future, 100)) {
    // Between polls, a cancelled indicator throws ProcessCanceledException here, but the future
    // itself is not cancelled by this code.
    pi?.checkCanceled()
  }
}

@Throws(ProcessCanceledException::class, RemoteSdkException::class)
private fun waitForConnection(future: Future<RemoteSdkException?>, timeout: Long, unit: TimeUnit = TimeUnit.MILLISECONDS): Boolean {
  try {
    // A non-null value is the pooled thread's connection error, thrown here; a TimeoutException
    // only means the attempt is still running.
    future.get(timeout, unit)?.let { throw it }
    return true
  }
  catch (e: TimeoutException) {
    return false
  }
  catch (e: InterruptedException) {
    throw ProcessCanceledException(e)
  }
  catch (e: CancellationException) {
    throw ProcessCanceledException(e)
  }
}

@Throws(RemoteSdkException::class)
fun ConnectionBuilder.checkConnection(project: Project? = null) {
  val pi = ProgressManager.getInstance().progressIndicator
  if (pi != null) {
    doCheckConnection(pi, this)
  }
  else {
    // Without a current indicator, the check runs as a modal task, and its result is read only
    // after invokeAndWait returns.
    val task = CheckConnectionModalTask(project, this)
    ApplicationManager.getApplication().invokeAndWait { ProgressManager.getInstance().run(task) }

    task.checkConnectionResult()
  }
}

@Throws(RemoteSdkException::class)
fun ConnectionBuilder.checkConnectionInBackground() {
  // The current indicator may be null, in which case the poll loop never checks for cancellation.
  doCheckConnection(ProgressManager.getInstance().progressIndicator, this)
}
