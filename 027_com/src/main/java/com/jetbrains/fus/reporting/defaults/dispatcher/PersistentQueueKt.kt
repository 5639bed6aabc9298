/*
 * Declares three message-bus topics, for the active event log file name, computed log file metrics
 * and deleted log file details. It also provides a factory that builds a PersistentQueue for a
 * reified element type, with defaults of 3-minute rotation, 200 KiB files, 7-day retention and 5
 * MiB sends.
 */
package com.jetbrains.fus.reporting.defaults.dispatcher

import com.jetbrains.fus.reporting.FileStorage
import com.jetbrains.fus.reporting.FusJsonSerializer
import com.jetbrains.fus.reporting.FusLoggerFactory
import com.jetbrains.fus.reporting.MessageBus
import com.jetbrains.fus.reporting.Topic
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes

val ACTIVE_EVENT_LOG_FILE_NAME_TOPIC = Topic<String>("active.event.log.file", String::class)
/**
 * Pair::class carries no type arguments, so this topic's class identifies only Pair, not Long and
 * Int.
 */
val LOGS_FILE_METRICS_CALCULATED_TOPIC = Topic<Pair<Long, Int>>("logs.file.metrics.calculated", Pair::class)
val LOGS_FILE_DELETED = Topic<DeletedInformation>("logs.file.deleted", DeletedInformation::class)

inline fun <reified E : Any> persistentQueue(
  messageBus: MessageBus,
  fileStorage: FileStorage,
  jsonSerializer: FusJsonSerializer,
  loggerFactory: FusLoggerFactory,
  rotationPeriod: Duration = 3.minutes,
  buildType: EventLogBuildType = EventLogBuildType.ALL,
  maxFileBytes: Long = 200 * 1024L,
  retentionPeriod: Duration = 7.days,
  maxSendBytes: Long = 5 * 1024 * 1024L,
): PersistentQueue<E> {
  // Reified E supplies its class at runtime, and the cast widens it to KClass<Any> to match the
  // constructor parameter.
  val clazz = E::class as KClass<Any>
  return PersistentQueue(
    messageBus,
    fileStorage,
    jsonSerializer,
    loggerFactory,
    rotationPeriod,
    clazz,
    buildType,
    maxFileBytes,
    retentionPeriod,
    maxSendBytes,
  )
}
