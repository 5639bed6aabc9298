/*
 * Counts batch send attempts, successes, failures and error codes between flushes, then publishes
 * them as one SendInformation message on the message bus. Callers record each attempt and its
 * outcome, ask whether the cap is reached, and call flush, which publishes a snapshot and zeroes
 * the counters. Every method is synchronized on the aggregator.
 */
package com.jetbrains.fus.reporting.defaults.dispatcher

import com.jetbrains.fus.reporting.MessageBus
import com.jetbrains.fus.reporting.Topic

/** Send statistics gathered between two flushes. */
data class SendInformation(val attemptedBatches: Int, val succeededBatches: Int, val failedBatches: Int, val errorCodes: List<String>)

val SEND_INFORMATION_TOPIC = Topic<SendInformation>("send.information", SendInformation::class)

interface SendInformationAggregator {
  fun incrementAttemptedBatches()
  fun incrementBatches(success: Boolean)
  fun addErrorCode(code: String)
  fun isMaxBatchesReached(): Boolean
  fun flush()
}

class DefaultSendInformationAggregator(private val messageBus: MessageBus, private val maxBatches: Int = 10) : SendInformationAggregator {
  private var attempted = 0
  private var succeeded = 0
  private var failed = 0
  private val errorCodes = mutableListOf<String>()

  @Synchronized
  override fun incrementAttemptedBatches() {
    attempted++
  }

  @Synchronized
  override fun incrementBatches(success: Boolean) {
    if (success) succeeded++ else failed++
  }

  @Synchronized
  override fun addErrorCode(code: String) {
    errorCodes.add(code)
  }

  @Synchronized
  override fun isMaxBatchesReached(): Boolean = attempted >= maxBatches

  @Synchronized
  override fun flush() {
    // A period with nothing recorded publishes nothing, but error codes alone, with zero attempts,
    // are still published.
    if (attempted == 0 && errorCodes.isEmpty()) return
    // The error codes are copied, so clearing the list below does not change the published
    // message.
    messageBus.publish(SEND_INFORMATION_TOPIC, SendInformation(attempted, succeeded, failed, errorCodes.toList()))
    attempted = 0
    succeeded = 0
    failed = 0
    errorCodes.clear()
  }
}
