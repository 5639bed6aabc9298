/*
 * Turns a backend debugger console view into data that a remote client can use to show it, but
 * only when the current client session is remote. The first convert resolves the debug session and
 * client session and disposes any earlier binding for the same view. On the EDT it then builds
 * console info, obtains a console id and packs these ids and the console actions into the result.
 * Resources hang on a lifetime derived from the caller's coroutine scope, and the reverse convert
 * always returns null.
 */
package com.jetbrains.rdserver.debugger.serializer

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ExecutionConsoleEx
import com.intellij.ide.rpc.rpcId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.util.Disposer
import com.intellij.platform.debugger.impl.rpc.RemoteXDebuggerConsoleViewData
import com.intellij.platform.debugger.impl.rpc.XDebuggerConsoleViewConverter
import com.intellij.platform.project.projectId
import com.intellij.util.asDisposable
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.util.createEdtDisposable
import com.jetbrains.codeWithMe.model.ConsoleInfo
import com.jetbrains.codeWithMe.model.ExecutionConsoleKind
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.debugger.BackendDebuggerHost
import com.jetbrains.rdserver.execution.configurations.BackendRunContentHost
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import com.jetbrains.rdserver.lux.util.isDirectTransferAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Collections
import java.util.WeakHashMap

class BackendXDebuggerConsoleViewConverter : XDebuggerConsoleViewConverter {

  /**
   * Weak keys let unreferenced console views drop out, and the synchronized wrapper lets
   * concurrent convert calls share the map.
   */
  private val sessions = Collections.synchronizedMap(WeakHashMap<ConsoleView, Disposable>())

  override suspend fun convert(consoleView: ConsoleView, lifetimeScope: CoroutineScope, debugProcess: XDebugProcess): RemoteXDebuggerConsoleViewData? {
    // Null here, or for a missing or local client session, means no remote console is offered.
    val session = debugProcess.session as? XDebugSessionImpl ?: return null

    val project = session.project
    val sessionImpl = ClientSessionsUtil.getCurrentSessionOrNull(project) ?: return null
    val clientSession = if (sessionImpl.isRemote) sessionImpl else return null
    val appSession = clientSession.appSession

    val sessionDisposable = lifetimeScope.asDisposable()
    // The lifetime comes from lifetimeScope, so components created against it below are tied to
    // that scope.
    val lifetime = sessionDisposable.createEdtDisposable().createLifetime()

    // a console view converted again drops whatever was bound to its previous conversion
    val prevSessionDisposable = sessions.put(consoleView, sessionDisposable)
    prevSessionDisposable?.let {
      Disposer.dispose(prevSessionDisposable)
    }

    val executionId = session.executionEnvironment?.executionId ?: return null
    val isIdBased = BackendDebuggerHost.isIdBased(session)
    val testFramework = BackendDebuggerHost.guessTestFramework(session)
    val uniqueId = BackendDebuggerHost.getUniqueID(session)
    val consoleInfo = withContext(Dispatchers.EDT) {
      // The scope may end while switching to the EDT, and a dead lifetime makes the whole convert
      // return null.
      if (lifetime.isNotAlive) return@withContext null
      customizeConsoleLayout(session)

      // With direct transfer the console component itself is sent as a BeControlledConsole with no
      // input redirection; otherwise the run content host describes the console.
      val consoleInfo = if (isDirectTransferAvailable(appSession)) {
        ConsoleInfo(
          ExecutionConsoleKind.BeControlledConsole,
          redirectInputInfo = null,
          component = createDirectTransferComponent(lifetime, appSession, consoleView.component)
        )
      }
      else {
        BackendRunContentHost.createConsoleInfo(lifetime, clientSession, consoleView)
      }
      consoleInfo
    } ?: return null

    // A null id aborts the conversion after the console info was already built against the
    // lifetime.
    val consoleId = withContext(Dispatchers.EDT) {
      createConsoleId(lifetime, clientSession, lifetimeScope, consoleInfo)
    } ?: return null

    // Each action's rpc id is bound to lifetimeScope.
    val actions = consoleView.createConsoleActions().map {
      it.rpcId(lifetimeScope)
    }

    return RemoteXDebuggerConsoleViewData(
      project.projectId(),
      executionId,
      isIdBased,
      testFramework,
      uniqueId,
      consoleId,
      null,
      actions,
    )
  }

  private fun customizeConsoleLayout(session: XDebugSessionImpl) {
    // Does nothing unless the mock descriptor exists, its console is an ExecutionConsoleEx and a
    // runner layout UI is present.
    val descriptor = session.mockRunContentDescriptorIfInitialized ?: return
    val consoleEx = descriptor.executionConsole as? ExecutionConsoleEx ?: return
    val ui = descriptor.runnerLayoutUi ?: return
    consoleEx.buildUi(ui)
  }

  /**
   * The backend never rebuilds a console view from remote data.
   */
  override suspend fun convert(remoteData: RemoteXDebuggerConsoleViewData, lifetimeScope: CoroutineScope, processHandler: ProcessHandler): ConsoleView? {
    return null
  }

}
