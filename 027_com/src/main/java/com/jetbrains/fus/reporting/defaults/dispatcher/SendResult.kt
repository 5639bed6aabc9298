package com.jetbrains.fus.reporting.defaults.dispatcher

import kotlin.time.Duration

enum class SendResultType(val success: Boolean, val failure: Boolean) {
  SUCCEED(true, false),
  NOTHING_TO_SEND(true, false),
  SEND_DISABLED(false, false),
  FAILED(false, true),
}

/** What a send attempt gave and how long to wait before the next one (zero: go on at once). */
data class SendResult(val type: SendResultType, val delay: Duration)

fun nextTryAfter(type: SendResultType, delay: Duration): SendResult = SendResult(type, delay)

enum class EventLogBuildType { EAP, RELEASE, UNKNOWN, ALL }

/** Log files dropped from the queue: how many and their size in bytes. */
data class DeletedInformation(val files: Int, val bytes: Long)
