package com.jetbrains.rdserver.startup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.platform.split.connection.protocol.ConnectionState
import com.jetbrains.rd.ide.model.IjLightModel
import com.jetbrains.rd.ide.model.RdLightProject
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.SolutionModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.threading.coroutines.nextValueAsync
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

// Delay before the first wait report, and the cap for the doubling interval after it.
private val CLIENT_SOLUTION_WAIT_FIRST_REPORT = 10.seconds
private val CLIENT_SOLUTION_WAIT_MAX_REPORT_INTERVAL = 10.minutes
private val CLIENT_SOLUTION_LOG = logger<RdServerConnectionManager>()

/**
 * Set on a [ClientAppSession] once its disposal has started.
 */
internal val DISPOSAL_STARTED: Key<Boolean> = Key.create("rd.session.disposal.started")

private val rdLightProjectKey = Key<Boolean>("rd.project.lightProject.backend")

/**
 * Resolves the connecting light client's published solution for [projectId] or its rejection.
 * While nothing has resolved it, [reportClientSolutionWait] logs the wait at a capped interval.
 */
internal suspend fun awaitClientSolution(
    lifetime: Lifetime,
    solutionModel: SolutionModel,
    ijLightModel: IjLightModel,
    projectId: RdProjectId,
    protocolContext: CoroutineContext,
    connectionState: IPropertyView<ConnectionState>? = null,
): ClientSolutionOutcome {
  // Both subscriptions are registered on the protocol context.
  val (pendingSolution, pendingRejection) = withContext(protocolContext) {
    // Only a new value for this projectId whose open strategy is a light project matches, so a
    // removal or a solution opened another way keeps the wait going.
    solutionModel.solutions.nextValueAsync(lifetime) { it.newValueOpt?.let { solution -> solution.projectId == projectId && solution.solutionOpenStrategy.description is RdLightProject } == true } to
      ijLightModel.lightProjectHandoverFailures.nextValueAsync(lifetime) { event -> event.key == projectId && event.newValueOpt != null }
  }

  return coroutineScope {
    // This runs as a child of the scope, alongside the select, and never completes by itself.
    val waitReporting = launch { reportClientSolutionWait(projectId, connectionState) }
    try {
      select {
        // If both subscriptions are already complete, select takes the published solution because
        // it is listed first.
        pendingSolution.onAwait { checkNotNull(it.newValueOpt) { "A matched solution event must carry a value, but was: $it" }.let { solution -> ClientSolutionOutcome.Published(solution) } }
        pendingRejection.onAwait { ClientSolutionOutcome.Rejected(it.newValueOpt ?: "") }
      }
    }
    finally {
      // Cancelling the reporter is what lets coroutineScope return, because its loop never ends
      // and the scope waits for all children.
      waitReporting.cancel()
      // Release both pending subscriptions whatever the outcome.
      pendingSolution.cancel()
      pendingRejection.cancel()
    }
  }
}

/**
 * Logs a warning while the client's solution is still missing, doubling the interval between
 * reports up to [CLIENT_SOLUTION_WAIT_MAX_REPORT_INTERVAL].
 */
private suspend fun reportClientSolutionWait(projectId: RdProjectId, connectionState: IPropertyView<ConnectionState>?) {
  var waited = Duration.ZERO
  var reportEvery = CLIENT_SOLUTION_WAIT_FIRST_REPORT
  while (true) {
    delay(reportEvery)
    // This counts only the delays, so it is the time spent waiting as of this report.
    waited += reportEvery
    CLIENT_SOLUTION_LOG.warn(
      "The light client has not published a solution for $projectId yet (${waited.inWholeSeconds}s so far, peer: ${connectionState?.value ?: "unknown"})." +
      " Still waiting: a connected peer may just be slow, and a suspended one resumes this same wait when it reconnects." +
      " Only the client reporting a failure ends it early, or this wire going away \u2014 which is also all that can end this wait for a client that came back on a wire of its own, because the solution it publishes then belongs to that wire's protocol and not to this one."
    )
    // The interval doubles until it reaches the cap: 10s, 20s, 40s, 80s, 160s, 320s, then 600s
    // instead of 640s, so reports land at 10, 30, 70, 150, 310, 630 and 1230 seconds.
    reportEvery = minOf(reportEvery * 2, CLIENT_SOLUTION_WAIT_MAX_REPORT_INTERVAL)
  }
}

/**
 * Marks a project as a light backend project.
 */
@get:ApiStatus.Internal
var Project.isRdLightBackend: Boolean
    get() = getUserData(rdLightProjectKey) ?: false
    /**
     * Without this name, Java would see the setter as setRdLightBackend, because the property name
     * starts with "is".
     */
    @JvmName("setIsRdLightBackend")
    set(value) {
        putUserData(rdLightProjectKey, value)
    }

val ClientAppSession.hasDisposalStarted: Boolean?
    get() = DISPOSAL_STARTED[this, false]
