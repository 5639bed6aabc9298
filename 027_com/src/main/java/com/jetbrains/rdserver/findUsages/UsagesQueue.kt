/*
 * Lets callers enqueue find-usages requests without suspending, while a single coroutine running
 * manage drains them in order, batches added usages and passes clears and search-progress flags to
 * the state. Every enqueue raises a submission counter, and the job state counts the requests the
 * loop has finished applying. awaitLastSubmissionProcessed compares the two to wait until
 * everything enqueued before the call has reached the state. That wait ends only while manage runs
 * or after it exits, when the finished state releases every waiter.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.usages.Usage
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select

/**
 * The queue of usages aggregates them over a 50 ms interval, and streams them to the [RdUsagesState].
 */
internal class UsagesQueue(private val state: RdUsagesState) {
  /**
   * Unlimited and never closed, so sending into it is not expected to fail.
   */
  private val channel: Channel<Request> = Channel(Channel.UNLIMITED)

  /**
   * Incremented once per request, before the request enters the channel, so a later read by a
   * waiter already includes it.
   */
  private val submissionCount = AtomicInteger()
  /**
   * Holds how many requests the loop has applied, compared against submissionCount by
   * awaitLastSubmissionProcessed.
   */
  private val observableJobState = MutableStateFlow<JobState>(InitialState)

  suspend fun manage() {
    val sendInterval = 50.milliseconds
    // Last time usages were sent to the state.
    var lastSentTime = TimeSource.Monotonic.markNow()
    // Null means nothing is pending, which also leaves the select below without a timeout clause.
    var batch: MutableList<Usage>? = null

    fun buffer(usage: Usage) {
      batch = (batch ?: mutableListOf()).also { it.add(usage) }
    }

    // Does nothing when no batch is pending, and lastSentTime then keeps its old mark; each sent
    // usage counts as one processed submission.
    suspend fun sendNow() {
      batch?.let { sendBatch ->
        state.addUsages(sendBatch)
        observableJobState.update { WorkingState(it.processedSubmissions + sendBatch.size) }
        if (LOG.isTraceEnabled) {
          LOG.trace("Processed ${sendBatch.size} usages, state = ${observableJobState.value}")
        }
        batch = null
        lastSentTime = TimeSource.Monotonic.markNow()
      }
    }

    suspend fun sendIfTime() {
      if (lastSentTime.elapsedNow() >= sendInterval) {
        sendNow()
      }
    }

    // Buffered usages are discarded without reaching the state; for example, three buffered usages
    // plus the clear add four to the processed count.
    suspend fun clear() {
      state.clearUsages()
      // The dropped usages and the clear itself all count as processed submissions.
      val newlyProcessedSubmissions = (batch?.size ?: 0) + 1
      observableJobState.update { WorkingState(it.processedSubmissions + newlyProcessedSubmissions) }
      if (LOG.isTraceEnabled) {
        LOG.trace("Processed a clear and dropped ${batch?.size} usages, state = ${observableJobState.value}")
      }
      batch = null
      lastSentTime = TimeSource.Monotonic.markNow()
    }

    // Counts as one processed submission.
    suspend fun setSearchInProgress(isSearchInProgress: Boolean) {
      state.publishSearchInProgress(isSearchInProgress)
      observableJobState.update { WorkingState(it.processedSubmissions + 1) }
      if (LOG.isTraceEnabled) {
        LOG.trace("Processed a setSearchInProgress=$isSearchInProgress, state = ${observableJobState.value}")
      }
    }

    try {
      while (true) {
        // Only wait with a timeout while there is a pending batch to flush.
        val timeout = batch?.let { sendInterval - lastSentTime.elapsedNow() }
        select {
          channel.onReceive { request ->
            when (request) {
              is AddUsage -> {
                buffer(request.usage)
                sendIfTime()
              }
              Clear -> clear()
              is SetSearchInProgress -> {
                // Flushes buffered usages first, so the state receives them before the flag
                // changes and request order is kept.
                sendNow()
                setSearchInProgress(request.isSearchInProgress)
              }
            }
          }
          // Fires after the rest of the interval, for example 30 ms when the last send was 20 ms
          // ago, so a lone buffered usage is sent without further requests arriving.
          timeout?.let { onTimeout(it) { sendIfTime() } }
        }
      }
    }
    finally {
      // Also runs on cancellation or failure, so waiters in awaitLastSubmissionProcessed stop
      // waiting.
      observableJobState.update { FinishedState(it.processedSubmissions) }
    }
  }

  fun enqueueUsage(usage: Usage) {
    val newSubmissionCount = enqueue { AddUsage(usage) }
    if (LOG.isTraceEnabled) {
      LOG.trace("Enqueued a usage, submission count = $newSubmissionCount")
    }
  }

  fun enqueueClear() {
    val newSubmissionCount = enqueue { Clear }
    if (LOG.isTraceEnabled) {
      LOG.trace("Enqueued a clear, submission count = $newSubmissionCount")
    }
  }

  fun enqueueSetSearchInProgress(isSearchInProgress: Boolean) {
    val newSubmissionCount = enqueue { SetSearchInProgress(isSearchInProgress) }
    if (LOG.isTraceEnabled) {
      LOG.trace("Enqueued isSearchInProgress=$isSearchInProgress, submission count = $newSubmissionCount")
    }
  }

  private inline fun enqueue(request: () -> Request): Int {
    // May be called from any thread; the atomic increment gives each request a distinct number,
    // and the lambda builds the request only after it.
    val newSubmissionCount = submissionCount.incrementAndGet()
    val result = channel.trySend(request())
    if (result.isSuccess) {
      return newSubmissionCount
    }
    throw IllegalStateException("Sending into an unlimited channel that is never closed failed with the result: $result")
  }

  /**
   * Snapshots the count at the call, so requests enqueued later are not awaited; returns at once
   * if the state already covers it.
   */
  suspend fun awaitLastSubmissionProcessed() {
    val currentSubmissionCount = submissionCount.get()
    observableJobState.first { it.processedSubmissions >= currentSubmissionCount || it is FinishedState }
  }

  sealed class Request

  data class AddUsage(val usage: Usage) : Request()
  data object Clear : Request()
  data class SetSearchInProgress(val isSearchInProgress: Boolean) : Request()

  sealed class JobState {
    abstract val processedSubmissions: Int
  }

  /**
   * Reports zero processed submissions until the loop applies its first request.
   */
  private data object InitialState : JobState() {
    override val processedSubmissions: Int
      get() = 0

    override fun toString(): String = "InitialState"
  }

  private data class WorkingState(override val processedSubmissions: Int) : JobState()
  data class FinishedState(override val processedSubmissions: Int) : JobState()
}
