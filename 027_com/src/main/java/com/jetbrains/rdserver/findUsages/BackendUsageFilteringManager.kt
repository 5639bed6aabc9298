/*
 * Works out which usage indices each requested filtering rule hides and streams them to the client
 * in batches. manageFilteringOptions runs on the EDT until it is cancelled. It tracks the rule IDs
 * the client requests, and each bump of the update epoch processes only the usages added since
 * that rule's last batch. clear() bumps the clear epoch, which cancels the current pass, empties
 * the results and restarts every rule from index -1. sendFilteredIndicesNow suspends until a
 * pending update has been applied or the manager has finished.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.usages.Usage
import com.intellij.usages.UsageTarget
import com.jetbrains.rd.ide.model.RdUsageFilterResult
import com.jetbrains.rd.ide.model.RdUsageFilteredIndicesBatch
import com.jetbrains.rd.ide.model.RdUsagesSession
import com.jetbrains.rd.ide.model.findUsagesHost
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.getProtocolModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal val LOG = Logger.getInstance(BackendUsageFilteringManager::class.java)

class BackendUsageFilteringManager(
  private val session: ClientProjectSession,
  private val usageSession: RdUsagesSession,
  private val lifetime: Lifetime,
  private val usages: Usages,
  private val targets: Array<UsageTarget>
) {
  private val rulesService = BackendUsageFilteringRulesService.getInstance(session.project)
  private val requestedClearEpoch = MutableStateFlow(0)
  private val requestedUpdateEpoch = MutableStateFlow(0)
  // Only read by sendFilteredIndicesNow, to learn how far updates have been applied.
  private val observableJobState = MutableStateFlow<JobState>(InitialState)

  fun requestUpdate() {
    requestedUpdateEpoch.update { it + 1 }
  }

  fun clear() {
    requestedClearEpoch.update { it + 1 }
  }

  suspend fun manageFilteringOptions() {
    try {
      withContext(Dispatchers.EDT) {
        val rootModel = getProtocolModel(session).findUsagesHost
        val availableFilteringRules = rulesService.getAvailableRuleIds(session)
        var requestedFilters = setOf<String>()
        // Each new list from the client replaces the requested set and triggers a pass.
        rootModel.requestedFilteringRuleIDs.advise(lifetime) {
          LOG.debug { "Requested rules from the frontend: $it" }
          requestedFilters = it.toSet()
          requestUpdate()
        }

        val rdFilterResults = usageSession.usages.filterResults

        // collectLatest cancels the inner collection whenever a new clear epoch arrives, so the
        // per-rule progress map below is recreated from scratch.
        requestedClearEpoch.collectLatest {
          rdFilterResults.clear()

          val lastProcessedIndices = hashMapOf<String, Int>()
          // A StateFlow conflates values, so several quick requestUpdate calls may produce one
          // pass that carries the latest epoch; the current value also starts one pass right away.
          requestedUpdateEpoch.collect { epoch ->
            for (ruleId in requestedFilters) {
              // The available set is read once at start, so rules published later are skipped.
              if (ruleId !in availableFilteringRules) continue
              val rdFilterResult = rdFilterResults.getOrPut(ruleId) { RdUsageFilterResult() }

              // For example, if the last batch for a rule ended at index 41, only usages indexed
              // above 41 are fetched.
              val unprocessedUsages = usages.getIndexedUsagesAfter(lastProcessedIndices[ruleId] ?: -1)
              if (unprocessedUsages.isEmpty()) continue
              val newFilteredIndices = computeFilteredOutIndices(unprocessedUsages, ruleId)
              // Every batch records the last index checked, even when nothing was filtered, so the
              // client knows how far each rule has processed.
              val lastProcessedIndex = unprocessedUsages.last().first

              LOG.trace {
                "Adding filtered indices: rule ID = $ruleId, indices = from ${newFilteredIndices.firstOrNull()} to ${newFilteredIndices.lastOrNull()}, last processed = $lastProcessedIndex"
              }
              rdFilterResult.filteredIndices.add(RdUsageFilteredIndicesBatch(newFilteredIndices, lastProcessedIndex))
              lastProcessedIndices[ruleId] = lastProcessedIndex
            }
            // This is published only after all rules have been handled for this epoch.
            observableJobState.value = WorkingState(epoch)
          }
        }
      }
    }
    finally {
      // Set on every exit, including cancellation, so callers waiting in sendFilteredIndicesNow
      // are released.
      observableJobState.value = FinishedState
    }
  }

  suspend fun sendFilteredIndicesNow() {
    requestUpdate()
    val lastRequestedUpdate = requestedUpdateEpoch.value
    // For example, if requestUpdate raises the epoch to 3, this returns once WorkingState(3 or
    // more) or FinishedState is seen.
    observableJobState.first { it is WorkingState && it.appliedEpoch >= lastRequestedUpdate || it is FinishedState }
  }

  // Returns the indices for which the rule's isVisible is false; for an unknown rule or a rule
  // that throws, it returns an empty list.
  private suspend fun computeFilteredOutIndices(indexedUsages: List<Pair<Int, Usage>>, ruleId: String): List<Int> {
    if (indexedUsages.isEmpty()) return emptyList()
    val rule = rulesService.getFilteringRule(ruleId)
    if (rule == null) {
      LOG.warn("The rule $ruleId is not implemented at the backend")
      return listOf()
    }
    try {
      return readAction {
        indexedUsages
          .filterNot { (_, usage) -> rule.isVisible(usage, targets) }
          .map { (index, _) -> index }
      }
    }
    catch (e: Throwable) {
      // Control-flow exceptions such as cancellation are rethrown rather than logged as a crashed
      // filter.
      rethrowControlFlowException(e)
      LOG.error("The filter $ruleId has crashed, no usages were filtered out", e)
      return emptyList()
    }
  }

  private sealed class JobState

  /** No updates were requested */
  private data object InitialState : JobState()

  /** Updates were requested, applied in [appliedEpoch] */
  private data class WorkingState(val appliedEpoch: Int) : JobState()

  /** No updates are expected in the future */
  private data object FinishedState : JobState()
}
