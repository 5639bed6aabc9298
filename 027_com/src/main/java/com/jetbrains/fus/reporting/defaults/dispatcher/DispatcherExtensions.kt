/*
 * Collects hooks in registration order and applies them. Write hooks and send hooks are chained,
 * so each hook sees the previous one's output. Close hooks run one after another.
 */
package com.jetbrains.fus.reporting.defaults.dispatcher

import com.jetbrains.fus.reporting.FusReportDispatcher

/** Hooks a dispatcher runs around writing, sending and closing; registered in the dispatcher's extensionsProvider block. */
class DispatcherExtensions<E : Any> {
  private val eventWriteHooks = mutableListOf<(E) -> E>()
  private val eventsSendHooks = mutableListOf<(List<E>) -> List<E>>()
  private val closeHooks = mutableListOf<suspend (FusReportDispatcher<E, *>) -> Unit>()

  fun onPreEventWrite(hook: (E) -> E) {
    eventWriteHooks.add(hook)
  }

  fun onPreEventsSend(hook: (List<E>) -> List<E>) {
    eventsSendHooks.add(hook)
  }

  fun onPostClose(hook: suspend (FusReportDispatcher<E, *>) -> Unit) {
    closeHooks.add(hook)
  }

  /**
   * With hooks A then B the result is B(A(event)). With no hooks the event comes back unchanged.
   */
  fun preEventWrite(event: E): E = eventWriteHooks.fold(event) { e, hook -> hook(e) }

  fun preEventsSend(events: List<E>): List<E> = eventsSendHooks.fold(events) { e, hook -> hook(e) }

  /**
   * An exception from one close hook stops the hooks after it.
   */
  suspend fun postClose(dispatcher: FusReportDispatcher<E, *>) {
    for (hook in closeHooks) hook(dispatcher)
  }
}
