/*
 * Tracks, per filtering rule, which usage indices the backend reports as filtered for one
 * show-usages session, and answers whether a usage is filtered out. Requested rule IDs pass
 * through a state flow and are sent to the model's requestedFilteringRuleIDs on the EDT. The
 * backend's per-rule filter results are watched on the EDT and stored in a concurrent map. When
 * filtered indices arrive for usages already received, a conflated channel asks for a UI refresh,
 * published as RULES_CHANGED on the project message bus at most once per 300 ms. All three
 * coroutines run in the session lifetime's scope.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.flow.throttleLatest
import com.intellij.usages.rules.UsageFilteringRuleProvider
import com.jetbrains.rd.ide.model.FindUsagesModel
import com.jetbrains.rd.ide.model.RdShowUsagesSession
import com.jetbrains.rd.ide.model.RdUsageBase
import com.jetbrains.rd.ide.model.RdUsageList
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableList
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.time.Duration.Companion.milliseconds

private val LOG = logger<FrontendUsageFilters>()

internal class FrontendUsageFilters(private val project: Project, private val model: FindUsagesModel, session: RdShowUsagesSession, sessionLifetime: Lifetime) {
  private val usages: RdUsageList = session.usages
  // Null means nothing has been requested yet, so nothing is sent to the backend until
  // setRequestedRuleIds is first called.
  private val requestedRuleIds = MutableStateFlow<Set<String>?>(null)
  private val filteredIndicesByRuleId = ConcurrentHashMap<String, FilteredIndices>()
  // CONFLATED keeps at most one pending request, so a burst of late batches collapses into a
  // single refresh.
  private val uiUpdateRequests = Channel<Unit>(Channel.CONFLATED)

  init {
    val sessionScope = sessionLifetime.coroutineScope

    sessionScope.launch(CoroutineName("Requesting filter indices from the backend")) {
      // collectLatest cancels an unfinished EDT send when a newer set arrives. Sorting sends the
      // same list for the same set, whatever the set's iteration order.
      requestedRuleIds.collectLatest { ruleIds ->
        if (ruleIds != null) {
          LOG.debug { "Enabling filtering rules on the backend: $ruleIds" }
          withContext(Dispatchers.EDT) {
            model.requestedFilteringRuleIDs.set(ruleIds.sorted())
          }
        }
      }
    }

    sessionScope.launch(CoroutineName("Receiving filter indices from the backend")) {
      withContext(Dispatchers.EDT) {
        // Highest usage index received so far; filtered indices at or below it require a UI refresh
        var maxReceivedUsageIndex = -1

        // Only the maximum is kept. For example, batches with indices 0..4 and then 5..9 leave it
        // at 9.
        usages.items.view(sessionLifetime) { _, _, usageBatch ->
          if (usageBatch.isNotEmpty()) {
            maxReceivedUsageIndex = max(maxReceivedUsageIndex, usageBatch.maxOf(RdUsageBase::index))
            LOG.trace { "The max received usage index was updated to $maxReceivedUsageIndex" }
          }
        }

        usages.filterResults.view(sessionLifetime) { ruleLifetime, ruleId, filterResult ->
          LOG.debug { "A new enabled filtering rule on the backend: $ruleId" }

          val filteredIndices = FilteredIndices()
          // If the same rule ID is added again, the new entry replaces the old one and its earlier
          // indices are dropped.
          filteredIndicesByRuleId[ruleId] = filteredIndices

          filterResult.filteredIndices.advise(ruleLifetime) { event ->
            when (event) {
              is IViewableList.Event.Add -> {
                LOG.trace {
                  "A new filtered indices batch: rule ID = $ruleId, indices = ${event.newValue.indices}, last processed index = ${event.newValue.lastProcessedIndex}"
                }
                filteredIndices.add(event.newValue.indices)
                filteredIndices.lastProcessedIndex = event.newValue.lastProcessedIndex
                // With the maximum at 9, a batch [3, 12] contains 3, a usage that is already
                // shown, so the view must be refreshed. Index 12 alone would not trigger a
                // refresh.
                if (event.newValue.indices.any { it <= maxReceivedUsageIndex }) {
                  LOG.trace { "A late index has arrived (filter turned on mid-session?), scheduling a refresh update: rule ID = $ruleId, indices = from ${event.newValue.indices.first()} to ${event.newValue.indices.last()}" }
                  uiUpdateRequests.trySend(Unit)
                }
              }

              is IViewableList.Event.Remove -> {
                LOG.trace { "A usage no longer filtered: rule ID = $ruleId, usage index = ${event.oldValue}" }
                filteredIndices.remove(event.oldValue.indices)
              }

              is IViewableList.Event.Update -> {}
            }
          }
        }
      }
    }

    sessionScope.launch(CoroutineName("UI updates")) {
      // throttleLatest lets through at most one signal per 300 ms and still delivers the latest
      // one, so the last change is never lost.
      uiUpdateRequests
        .consumeAsFlow()
        .throttleLatest(300.milliseconds)
        .collect {
          LOG.debug("Updating the UI")
          withContext(Dispatchers.EDT) {
            project.messageBus.syncPublisher(UsageFilteringRuleProvider.RULES_CHANGED).run()
          }
        }

    }
  }

  fun setRequestedRuleIds(activeFilteringRuleIds: Set<String>) {
    requestedRuleIds.value = activeFilteringRuleIds
  }

  // A rule with no results yet returns false, so usages stay visible until the backend reports
  // indices for that rule.
  fun isFilteredOut(ruleId: String, usageIndex: Int): Boolean =
    filteredIndicesByRuleId[ruleId]?.isFilteredOut(usageIndex) ?: false
}
