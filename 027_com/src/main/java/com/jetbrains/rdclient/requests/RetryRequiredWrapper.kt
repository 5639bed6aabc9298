/*
 * Handles a backend retry request by running the caller's action inside a new, empty rebase
 * session marked as a retry. The session listens for document synchronization events while the
 * action runs. Afterwards it publishes the documents it touched and stops listening, and the
 * trackers report caret movements and a conflict summary.
 */
package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.document.DocumentSynchronizerListenersOld
import com.jetbrains.rd.ide.requests.PatchEngineRetryTimestampWithGeneration
import com.jetbrains.rd.tracing.SyncEventsLogger
import com.jetbrains.rdclient.diagnostics.CaretMovementTracker
import com.jetbrains.rdclient.diagnostics.ConflictTracker

class RetryRequiredWrapper(private val session: ClientAppSession, override val requestId: Long, override val newGlobalRetryTimestamp: PatchEngineRetryTimestampWithGeneration) :
  BackendResponse.RetryRequired<FrontendRebaseSession, SpeculativeRequestWrapper> {
  /**
   * Intentionally empty: all of this response's work happens in withChangeContext.
   */
  override fun executed() {
  }

  override fun withChangeContext(elementsInContext: Int, action: (FrontendRebaseSession) -> Unit) {
    val rebaseSessionType = SyncEventsLogger.RebaseSessionType.RETRY

    val retrySession = ConflictTracker(
      rebaseSessionType,
      null,
      null,
      0,
      elementsInContext
    )
    val caretTracker = CaretMovementTracker()
    val rebaseSession = FrontendRebaseSession.createEmpty(
      rebaseSessionType,
      retrySession,
      caretTracker
    )

    try {
      // Registering before the action means any document changes the action makes reach the
      // session.
      DocumentSynchronizerListenersOld.getInstance(session)
        .addListener(rebaseSession)
      action(rebaseSession)
    }
    finally {
      // Runs whether or not the action throws.
      rebaseSession.publishTouchedDocuments()
      DocumentSynchronizerListenersOld.getInstance(session)
        .removeListener(rebaseSession)

      // Caret movements are reported into retrySession before its summary, so the summary comes
      // last.
      caretTracker.reportAllMovements(retrySession)
      retrySession.reportSummary()
    }
  }
}
