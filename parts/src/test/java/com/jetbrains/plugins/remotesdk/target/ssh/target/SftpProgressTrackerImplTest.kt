/*
 * Two SftpProgressTrackerImpl instances share one byte counter and one last-report timestamp, and
 * a stub progress indicator collects every system line they send, so the shared total and the
 * report throttle can both be checked.
 */
package com.jetbrains.plugins.remotesdk.target.ssh.target

import com.intellij.execution.target.TargetProgressIndicator
import java.util.concurrent.atomic.AtomicLong
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SftpProgressTrackerImplTest {
  /** Trackers that share a byte counter add their bytes up; the total is reported at most once every 5 seconds. */
  @Test
  fun reportsTheSharedTotalAtMostOnceEveryFiveSeconds() {
    val lines = mutableListOf<String>()
    val progress = object : TargetProgressIndicator {
      override fun addSystemLine(message: String) {
        lines += message
      }
    }
    val bytes = AtomicLong()
    // The stamp starts 6 seconds back, beyond the 5-second window, so a report may be due at once.
    val lastReport = AtomicLong(System.nanoTime() - 6_000_000_000L)
    val first = SftpProgressTrackerImpl(progress, bytes, lastReport)
    val second = SftpProgressTrackerImpl(progress, bytes, lastReport)

    first.onBytesTransferred(1000)
    second.onBytesTransferred(24)
    assertEquals(1024, bytes.get())
    assertEquals(1, lines.size)

    // Pushing the stamp back again lets the next 1024 bytes, giving a total of 2048, add the
    // second line.
    lastReport.set(System.nanoTime() - 6_000_000_000L)
    second.onBytesTransferred(1024)
    assertEquals(2048, bytes.get())
    assertEquals(2, lines.size)
  }
}
