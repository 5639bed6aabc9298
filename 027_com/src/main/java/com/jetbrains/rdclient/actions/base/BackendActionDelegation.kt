/*
 * Routes frontend action calls to the backend through session services and lets a synchronous
 * action body hand back an awaitable continuation. withContinuationHolder fills a single
 * EDT-confined holder slot while syncBlock runs. Code running inside syncBlock can call
 * withActionContinuation, which stores a continuation that finishes when its block returns, and
 * the caller then awaits it. The DataContext variant passes a fresh holder under
 * BACKEND_ACTION_CONTINUATION_KEY instead of using the shared slot.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.rdclient.client.getFrontendAppSession
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.patches.isPatchEngineEnabled

import javax.swing.JComponent

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job

import org.jetbrains.concurrency.Promise

val BACKEND_ACTION_CONTINUATION_KEY: DataKey<ActionContinuationHolder> = DataKey.create("BACKEND_ACTION_CONTINUATION_KEY")

@RequiresEdt(generateAssertion = false)
fun executeBackendFirst(frontendActionId: String, actionEvent: AnActionEvent) {
  // If the event's data context has no frontend app session, the call does nothing.
  getFrontendAppSession(actionEvent.dataContext)?.let { session ->
    FrontendActionsFacade.getInstance(session).executeBackendFirst(frontendActionId, actionEvent)
  }
}

@RequiresEdt(generateAssertion = false)
fun backendActionPerformed(frontendActionId: String, actionEvent: AnActionEvent) {
  getFrontendAppSession(actionEvent.dataContext)?.let { session ->
    FrontendActionsFacade.getInstance(session).backendActionPerformed(frontendActionId, actionEvent)
  }
}

fun backendGetCustomComponentAsync(
  frontendActionId: String,
  presentation: Presentation,
  actionPlace: String,
  project: Project,
  componentLifetime: Lifetime,
): Promise<JComponent>? {
  // Returns null when the patch engine is disabled; otherwise the project session's app session
  // supplies the host.
  if (!isPatchEngineEnabled()) {
    return null
  }

  return FrontendAsyncActionHost.getInstance(getFrontendProjectSession(project).appSession).getComponentAsync(frontendActionId, presentation, actionPlace, project, componentLifetime)
}

/**
 * This is a shared mutable slot; both the getter and the setter assert they run on the EDT.
 */
private var actionContinuationHolder: ActionContinuationHolder? = null

fun getActionContinuationHolder(): ActionContinuationHolder? {
  ThreadingAssertions.assertEventDispatchThread()
  return actionContinuationHolder
}

private fun setActionContinuationHolder(value: ActionContinuationHolder?) {
  // A non-null value may only be set while the slot is empty, so nested withContinuationHolder
  // calls fail here; clearing to null is always allowed.
  check(value == null || actionContinuationHolder == null)
  { "Action continuation is already set: $actionContinuationHolder" }
  ThreadingAssertions.assertEventDispatchThread()
  actionContinuationHolder = value
}

suspend fun withAwaitActionContinuationHolder(syncBlock: () -> Unit) {
  val continuation = withContinuationHolder(syncBlock)
  continuation?.await()
}

// Publishes a continuation on the current holder that completes once [block] has finished.
suspend fun <T> withActionContinuation(block: suspend () -> T): T {
  val handler = getActionContinuationHolder()
  // Outside a holder scope, block runs directly and nothing is published.
  if (handler == null) {
    return block()
  }
  return coroutineScope {
    // The deferred is a child of the scope's job, so a failing block cancels it and waiters see
    // cancellation. It is completed before the scope ends because coroutineScope waits for its
    // children.
    val job = CompletableDeferred<Unit>(coroutineContext.job)
    // The continuation is stored before block runs, so a caller that reads the holder right after
    // the synchronous part can await it even while block is suspended.
    handler.continuation = object : ActionContinuation {
      override suspend fun await() {
        job.await()
      }
    }
    val result = block()
    job.complete(Unit)
    return@coroutineScope result
  }
}

fun withContinuationHolder(syncBlock: () -> Unit): ActionContinuation? {
  val handler = ActionContinuationHolder()
  try {
    setActionContinuationHolder(handler)
    syncBlock()
  }
  finally {
    setActionContinuationHolder(null)
  }
  // The result is null if nothing published a continuation during syncBlock, and the callers then
  // skip awaiting.
  return handler.continuation
}

suspend fun withAwaitActionContinuationHolderOnDataContext(dataContext: DataContext, syncBlock: (DataContext) -> Unit) {
  val continuationHandleHolder = ActionContinuationHolder()
  // The holder travels inside the wrapped data context, so the shared slot and its nesting check
  // are not involved.
  val simpleContext = SimpleDataContext.getSimpleContext(BACKEND_ACTION_CONTINUATION_KEY, continuationHandleHolder, dataContext)
  syncBlock(simpleContext)
  val continuation = continuationHandleHolder.continuation
  continuation?.await()
}
