/*
 * Turns events into JSON reports and posts them to the remote send URL, reusing one
 * send-statistics aggregator that both the dispatcher and the event queue write to. Events enter
 * through extendAndQueueEvent, which runs extension, anonymizer and validator hooks before
 * queuing. Sending pulls batches from the queue, filters them by the remote bucket ranges and
 * builds a report for each. send drains batches until one fails or the queue asks for a delay,
 * while scheduleSend repeats the same step indefinitely.
 */
package com.jetbrains.fus.reporting.defaults.dispatcher

import com.jetbrains.fus.reporting.FusClientConfig
import com.jetbrains.fus.reporting.FusHttpClient
import com.jetbrains.fus.reporting.FusJsonSerializer
import com.jetbrains.fus.reporting.FusReportDispatcher
import com.jetbrains.fus.reporting.Logger
import com.jetbrains.fus.reporting.MessageBus
import com.jetbrains.fus.reporting.RemoteConfig
import com.jetbrains.fus.reporting.ReportAnonymizer
import com.jetbrains.fus.reporting.ReportValidator
import com.jetbrains.fus.reporting.model.config.v4.ConfigurationBucketRange
import com.jetbrains.fus.reporting.model.config.v4.ConfigurationReleaseFilter
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

abstract class AbstractSimpleReportDispatcher<E : Any, R>(
  messageBus: MessageBus,
  private val config: FusClientConfig,
  private val remoteConfig: RemoteConfig,
  private val jsonSerializer: FusJsonSerializer,
  private val httpClient: FusHttpClient,
  private val anonymizer: ReportAnonymizer<E>?,
  private val validator: ReportValidator<E>,
  private val eventQueue: EventQueue<E>,
  private val initialDelay: Duration,
  extensionsProvider: DispatcherExtensions<E>.() -> Unit = {}
) : FusReportDispatcher<E, R> {
  // Built by running the provider lambda on a fresh instance, so hooks left unconfigured keep
  // their defaults.
  private val extensions: DispatcherExtensions<E> = DispatcherExtensions<E>().also(extensionsProvider)

  private val sendInformationAggregator: SendInformationAggregator = DefaultSendInformationAggregator(messageBus)

  init {
    // The queue is given the same aggregator this dispatcher flushes, so its counts and the
    // dispatcher's are reported together.
    eventQueue.sendInformationAggregator = sendInformationAggregator
  }

  internal abstract val log: Logger
  protected abstract fun buildReport(batch: List<E>): R

  // Applies the hooks in order: extension, then anonymization if an anonymizer is set, then
  // validation; returns null when validation rejects the event. A valid event is still returned
  // when recording is disabled, just not queued.
  protected suspend fun extendAndQueueEvent(event: E): E? {
    val extendedEvent = extensions.preEventWrite(event)
    val anonymizedExtendedEvent = anonymizer?.anonymizeEvent(extendedEvent) ?: extendedEvent
    val validatedExtendedEvent = validator.validateEvent(anonymizedExtendedEvent) ?: return null
    if (config.isRecordEnabled()) {
      eventQueue.enqueue(validatedExtendedEvent)
    }
    return validatedExtendedEvent
  }

  // Only a 2xx status counts as success. For example, a 503 adds the error code "503" and returns
  // false. Other exceptions are logged and yield false, but cancellation is rethrown so the
  // enclosing coroutine can stop.
  private suspend fun dispatchReport(report: R): Boolean {
    try {
      val reportJson = jsonSerializer.toJson(report, false)
      val response = httpClient.post(remoteConfig.getSendUrl(), reportJson)
      log.info("Report sent: ${response.statusCode}")
      val success = response.statusCode in 200..299
      if (success) {
        return true
      }
      sendInformationAggregator.addErrorCode(response.statusCode.toString())
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      log.error("Failed to send report: ${e.message}")
    }
    return false
  }

  private suspend fun sendInternal() : SendResult {
    // When sending is disabled, the queue is left untouched and the caller waits the queue's
    // default delay.
    if (!config.isSendEnabled()) {
      return nextTryAfter(SendResultType.SEND_DISABLED, eventQueue.getDefaultDelay())
    }
    return eventQueue.dequeue {
      sendInformationAggregator.incrementAttemptedBatches()
      val bucketRanges = provideBucketRanges(eventQueue.getBuildType())
      val events = it.filter { event -> acceptedByBucketRanges(event, bucketRanges, remoteConfig.isUnreachable()) }
      val report = buildReport(extensions.preEventsSend(events))
      val success = dispatchReport(report)
      sendInformationAggregator.incrementBatches(success)
      success
    }
  }

  // Takes the release filters for the uppercased build type, falling back to the "ALL" filters if
  // there are none, and drops filters that have no bucket range.
  private fun provideBucketRanges(type: EventLogBuildType): List<ConfigurationBucketRange> {
    return remoteConfig
      .provideReleaseFilters(type.name.uppercase()).ifEmpty { remoteConfig.provideReleaseFilters("ALL") }
      .mapNotNull(ConfigurationReleaseFilter::provideBucketRange)
  }

  protected abstract fun acceptedByBucketRanges(event: E, bucketRanges: List<ConfigurationBucketRange>, configUnreachable: Boolean): Boolean

  // Returns false if any batch failed during the drain.
  override suspend fun send(): Boolean {
    var allSent = true
    do {
      val (sendResult, delay) = sendInternal()
      if (sendResult.failure) {
        log.error("Failed to send report")
        allSent = false
      }
      // Statistics are flushed once the queue asks for a pause or the batch limit is hit, not
      // after every batch.
      if (delay != Duration.ZERO || sendInformationAggregator.isMaxBatchesReached()) {
        sendInformationAggregator.flush()
      }
    } while (sendResult.success && delay == Duration.ZERO)
    return allSent
  }

  // Waits the initial delay, then sends and sleeps for the returned delay until the coroutine is
  // cancelled.
  override suspend fun scheduleSend() {
    coroutineScope {
      delay(initialDelay)
      while (isActive) {
        val (sendResult, delay) = sendInternal()

        if (sendResult.failure) {
          log.error("Failed to send report")
        }
        log.info("scheduling sendJob in $delay")
        if (delay != Duration.ZERO || sendInformationAggregator.isMaxBatchesReached()) {
          sendInformationAggregator.flush()
        }
        delay(delay)
      }
    }
  }

  override suspend fun close() {
    // The queue is closed before the postClose hook runs.
    eventQueue.close()
    extensions.postClose(this)
  }
}
