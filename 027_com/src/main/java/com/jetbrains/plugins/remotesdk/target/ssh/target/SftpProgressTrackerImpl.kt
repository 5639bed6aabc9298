/*
 * Reports SFTP transfer progress to a target progress indicator. Cancellation is read from the
 * indicator, and each copied or ignored file adds a system line. Transferred bytes add up in a
 * counter that is passed in, as is the time of the last report. Trackers that share those
 * AtomicLongs therefore show one running total and one throttle clock.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ssh.SftpProgressTracker
import com.jetbrains.plugins.remotesdk.RemoteSdkBundle
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration.Companion.seconds

internal class SftpProgressTrackerImpl(
  private val progress: TargetProgressIndicator,
  private val bytesTransferred: AtomicLong,
  private val lastProcessReportNanos: AtomicLong
) : SftpProgressTracker {
  override fun isCanceled(): Boolean = progress.isCanceled

  override fun onFileCopied(file: File) {
    progress.addSystemLine(RemoteSdkBundle.message("progress.text.copied.0", file))
  }

  override fun onFileIgnored(file: File) {
    progress.addSystemLine(RemoteSdkBundle.message("progress.text.ignored.0", file))
  }

  override fun onBytesTransferred(count: Long) {
    // Adds count and returns the new total atomically, so callers on several threads each see a
    // consistent sum.
    val currentBytesTransferred = bytesTransferred.accumulateAndGet(count) { a, b -> a + b }

    val currentTime = System.nanoTime()
    val previousTime = lastProcessReportNanos.get()

    // report at most once every 5 seconds
    if ((previousTime + 5.seconds.inWholeNanoseconds <= currentTime) &&
        lastProcessReportNanos.compareAndSet(previousTime, currentTime)) {
      progress.addSystemLine(RemoteSdkBundle.message("progress text.0.have.been.transferred", StringUtil.formatFileSize(currentBytesTransferred)))
    }
  }

}
