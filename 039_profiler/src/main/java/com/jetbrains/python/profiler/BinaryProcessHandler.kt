/*
 * Runs an external process and collects its standard output as raw bytes rather than decoded text.
 * The handler replaces the usual text reader with a byte reader that appends every chunk to
 * myBinaryOutput. A capturing listener added at construction fills that object's text
 * ProcessOutput. runProcess starts notification, blocks until the process ends and records the
 * exit code when one is available.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessAdapter
import com.intellij.execution.process.OSProcessHandler
import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseDataReader.SleepingPolicy
import com.intellij.util.io.BinaryOutputReader

import java.io.InputStream
import java.util.concurrent.Future

class BinaryProcessHandler(commandLine: GeneralCommandLine) : OSProcessHandler(commandLine) {
  val myBinaryOutput: BinaryProcessOutput

  init {
    myBinaryOutput = BinaryProcessOutput()
    addProcessListener(CapturingProcessAdapter(myBinaryOutput.getProcessOutput()))
  }

  override fun createOutputDataReader(sleepingPolicy: SleepingPolicy): BaseDataReader {
    return SimpleBinaryOutputReader(myProcess.getInputStream(), sleepingPolicy)
  }

  inner class SimpleBinaryOutputReader(stream: InputStream, sleepingPolicy: SleepingPolicy) : BinaryOutputReader(
    stream, sleepingPolicy) {

    init {
      // The reader starts pumping the stream as soon as it is constructed.
      start()
    }

    override fun onBinaryAvailable(data: ByteArray, size: Int) {
      myBinaryOutput.append(data, size)
    }

    /**
     * Reader work runs on the enclosing handler's pooled-thread executor.
     */
    override fun executeOnPooledThread(runnable: Runnable): Future<*> {
      return this@BinaryProcessHandler.executeOnPooledThread(runnable)
    }
  }

  fun runProcess(): BinaryProcessOutput {
    startNotify()
    // If waitFor returns false, the exit code is never set, but the collected output is still
    // returned.
    if (waitFor()) {
      myBinaryOutput.setExitCode(process.exitValue())
    }
    else {
      LOG.info("runProcess: exit value unavailable")
    }
    return myBinaryOutput
  }
}
