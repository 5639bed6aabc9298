/*
 * Waits for the client to publish a solution for the project, then either closes the abandoned
 * project or binds that solution and registers the project session. Invoking the instance passes
 * the project lifetime, both models, the project id, the protocol context and the wire's
 * connection state to awaitClientSolution. The work after a published solution runs in the
 * protocol context.
 */
package com.jetbrains.rdserver.startup

import com.intellij.openapi.project.Project
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.jetbrains.rd.ide.model.IjLightModel
import com.jetbrains.rd.ide.model.SolutionModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext

internal class HandleProjectSessionsCoroutine(
  private val projectLifetime: Lifetime,
  private val solutionModel: SolutionModel,
  private val ijLightModel: IjLightModel,
  private val project: Project,
  private val protocolContext: CoroutineContext,
  private val wire: ICodeWithMeWire,
  private val manager: RdServerConnectionManager,
  private val appSession: RemoteAppSessionImpl,
  private val publisher: RemoteClientSessionListener?,
  private val extListenerManager: PerClientProtocolExtListenerManager,
) {
  suspend operator fun invoke() {
    when (val outcome = awaitClientSolution(
      projectLifetime,
      solutionModel,
      ijLightModel,
      project.rdProjectId,
      protocolContext,
      wire.connectionState,
    )) {
      is ClientSolutionOutcome.Rejected -> {
        // A rejected outcome closes the project with the client's reason and returns, so no
        // session is registered.
        manager.closeProjectAbandonedByClient(project, outcome.reason)
        return
      }

      is ClientSolutionOutcome.Published -> {
        // Setup, the lifetime bracket and registration all run in the protocol context, in that
        // order.
        withContext(protocolContext) {
          val solution = outcome.solution
          RdServerWelcomeProjectUtils.setup(solution, project)

          // If the project lifetime is still alive, the first action runs now and closeSolution
          // runs when that lifetime ends.
          projectLifetime.bracketIfAlive({
                                           RdServerConnectionManager.LOG.info("Bound Light Project Solution for ${project.rdProjectId}")
                                           project.isRdLightBackend = false
                                         }, {
                                           manager.closeSolution(solution)
                                         })

          // Only a published solution reaches here, and publisher must be non-null at this point,
          // because !! throws otherwise.
          manager.registerProjectSession(
            project, solution, projectLifetime, appSession,
            publisher!!,
            extListenerManager
          )
        }
      }
    }
  }
}
