package com.jetbrains.fus.reporting.defaults.dispatcher

import kotlin.time.Duration

interface EventQueue<E : Any> {
  var sendInformationAggregator: SendInformationAggregator?

  suspend fun enqueue(event: E)

  /** Hands the oldest batch to [send]; the batch leaves the queue when [send] returns true. */
  suspend fun dequeue(send: suspend (List<E>) -> Boolean): SendResult

  fun getDefaultDelay(): Duration

  fun getBuildType(): EventLogBuildType

  suspend fun close()
}
