/*
 * Keeps a server's set of notebook sessions current and reports changes: startOrTick launches one
 * polling coroutine on its first call and wakes it early on every call, while stop cancels it and
 * empties the set. Each round waits for a tick or the interval, reads the sessions, replaces the
 * set and publishes the difference.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import kotlin.coroutines.CoroutineContext

/**
 * Polls one server's sessions (/api/sessions) every [intervalMillis] and on each tick; [sessions] holds the notebook
 * paths, relative to the server's root, that have a session. Started and stopped sessions go to
 * [JupyterRunningNotebookTracker.Listener.TOPIC].
 */
internal class SessionPoller(
  coroutineContext: CoroutineContext,
  private val connectionParameters: JupyterConnectionParameters,
  private val intervalMillis: () -> Long,
) {
  private val scope = CoroutineScope(coroutineContext)
  /**
   * The channel is conflated, so many ticks during one round collapse into a single extra round.
   */
  private val ticks = Channel<Unit>(Channel.CONFLATED)
  private var job: Job? = null

  @Volatile
  var sessions: Set<String> = emptySet()
    private set

  fun startOrTick() {
    synchronized(this) {
      if (job == null) job = scope.launch { poll() }
    }
    ticks.trySend(Unit)
  }

  fun stop() {
    synchronized(this) {
      job?.cancel()
      job = null
    }
    // The set is emptied without publishing any stopped sessions.
    sessions = emptySet()
  }

  private suspend fun poll() {
    val client = JupyterRestClient(connectionParameters)
    while (true) {
      // The interval is read again each round, and a timeout and a tick both lead to a poll.
      withTimeoutOrNull(intervalMillis()) { ticks.receive() }
      val paths = try {
        runInterruptible { client.getSessions() }.mapNotNull { it.get("path")?.asText() }.toSet()
      }
      catch (e: Exception) {
        LOG.info("Sessions of ${connectionParameters.urlString} not read: $e")
        // When a read fails, the old set stays and nothing is published.
        continue
      }
      val old = sessions
      sessions = paths
      val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(JupyterRunningNotebookTracker.Listener.TOPIC)
      // For example, an old set {a, b} and a new set {b, c} publish the start of c and the stop of
      // a.
      for (path in paths - old) publisher.sessionStarted(connectionParameters, path)
      for (path in old - paths) publisher.sessionStopped(connectionParameters, path)
    }
  }

  companion object {
    private val LOG = logger<SessionPoller>()
  }
}
