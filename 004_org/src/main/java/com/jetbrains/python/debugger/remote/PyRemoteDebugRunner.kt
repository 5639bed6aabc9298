/*
 * Starts a Python remote debug session: a listening socket is opened on the configured port, the
 * run state is executed, and both go to a debug process whose settrace call is built from the
 * socket's local port. The work runs on a pooled thread that blocks in a coroutine. The socket is
 * opened on the IO dispatcher, while state execution and session start run on the UI thread. The
 * caller gets the descriptor or the error through a promise.
 */
package com.jetbrains.python.debugger.remote

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.application.AppUIExecutor
import com.intellij.openapi.application.impl.coroutineDispatchingContext
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.python.debugger.PyDebugRunner
import com.jetbrains.python.debugger.PyRemoteDebugProcess
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/**
 * @see PyRemoteDebugProcess
 */
class PyRemoteDebugRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String {
    return PY_REMOTE_DEBUG_RUNNER
  }

  /**
   * Only debug launches of PyRemoteDebugConfiguration are accepted, which the cast in doExecute
   * relies on.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    return DefaultDebugExecutor.EXECUTOR_ID == executorId && profile is PyRemoteDebugConfiguration
  }

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> {
    FileDocumentManager.getInstance().saveAllDocuments()
    val promise = AsyncPromise<RunContentDescriptor>()
    // Running runBlocking on a pooled thread leaves the calling thread free, and any Throwable,
    // including a failed cast, becomes the promise's error.
    AppExecutorUtil.getAppExecutorService().execute {
      val result = try {
        runBlocking {
          doExecute(environment, state)
        }
      } catch (t: Throwable) {
        promise.setError(t)
        // Returning here skips setResult, so the promise is completed only once.
        return@execute
      }
      promise.setResult(result)
    }
    return promise
  }

  private class XDebugProcessStarterImpl(
    val environment: ExecutionEnvironment,
    val conf: PyRemoteDebugConfiguration,
    val result: ExecutionResult,
    val serverSocket: ServerSocket,
  ) : XDebugProcessStarter() {
    override fun start(session: XDebugSession): XDebugProcess {
      // The bound local port is used, so with a configured port of 0 the call carries the
      // system-chosen port.
      val pyDebugProcess = PyRemoteDebugProcess(session, serverSocket, result.executionConsole, result.processHandler, conf.getSettraceCall(
        serverSocket.localPort))
      pyDebugProcess.positionConverter = PyRemotePositionConverter(pyDebugProcess, conf.mappingSettings)
      PyDebugRunner.createConsoleCommunicationAndSetupActions(environment.project, result, pyDebugProcess, session)
      return pyDebugProcess
    }
  }

  private suspend fun doExecute(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor {
    val conf = environment.runProfile as PyRemoteDebugConfiguration

    // A failure to bind is thrown before the try, so there is no socket to close.
    val serverSocket = withContext(Dispatchers.IO) {
      ServerSocket(conf.port)
    }
    try {
      return withContext(AppUIExecutor.onUiThread().coroutineDispatchingContext()) {
        // A null execution result throws here and is caught below, so the socket is still
        // released.
        val result = state.execute(environment.executor, this@PyRemoteDebugRunner)!!
        val session = XDebuggerManager.getInstance(environment.project)
          .startSession(environment, XDebugProcessStarterImpl(environment, conf, result, serverSocket))
        session.runContentDescriptor
      }
    }
    catch (err: Throwable) {
      // release the listening socket when the session could not be started
      try {
        withContext(Dispatchers.IO) {
          serverSocket.close()
        }
      }
      catch (err2: Throwable) {
        // The close failure is attached to the original error, so the caller sees why the start
        // failed.
        err.addSuppressed(err2)
      }
      throw err
    }
  }

  companion object {
    const val PY_REMOTE_DEBUG_RUNNER = "PyRemoteDebugRunner"
  }
}
