/*
 * Queues events on disk, one JSON line each, in files named by timestamp, and hands them back in
 * byte-limited batches. One mutex guards the files and the activeFile, activeSince and closed
 * fields, so enqueue, dequeue and close never interleave. enqueue appends to the active file,
 * opening a new one once rotation is due. dequeue sends from the oldest other file, then rewrites
 * that file with the unsent lines or deletes it.
 */
package com.jetbrains.fus.reporting.defaults.dispatcher

import com.jetbrains.fus.reporting.FileStorage
import com.jetbrains.fus.reporting.FusJsonSerializer
import com.jetbrains.fus.reporting.FusLoggerFactory
import com.jetbrains.fus.reporting.Logger
import com.jetbrains.fus.reporting.MessageBus
import com.jetbrains.fus.reporting.defaults.retry.Retrier
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import kotlin.io.path.name
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Events as JSON lines in log files under the file storage. The active file takes new events and is rotated
 * after [rotationPeriod] or at [maxFileBytes]; rotated files are sent oldest first, at most [maxSendBytes] a batch,
 * and deleted once sent or older than [retentionPeriod].
 */
class PersistentQueue<E : Any>(
  private val messageBus: MessageBus,
  private val fileStorage: FileStorage,
  private val jsonSerializer: FusJsonSerializer,
  loggerFactory: FusLoggerFactory,
  private val rotationPeriod: Duration,
  private val clazz: KClass<Any>,
  private val buildType: EventLogBuildType,
  private val maxFileBytes: Long,
  private val retentionPeriod: Duration,
  private val maxSendBytes: Long,
) : EventQueue<E> {
  private val log: Logger = loggerFactory.getLogger(PersistentQueue::class.qualifiedName!!)
  private val mutex = Mutex()
  private val retrier = Retrier(rotationPeriod)
  private var activeFile: Path? = null
  /**
   * Wall-clock millis when activeFile was created. Rotation age is measured from here, not from
   * the file's timestamp name.
   */
  private var activeSince = 0L
  private var closed = false

  override var sendInformationAggregator: SendInformationAggregator? = null

  override suspend fun enqueue(event: E) {
    mutex.withLock {
      if (closed) return
      val file = activeFile?.takeUnless { needsRotation(it) } ?: newActiveFile()
      Files.writeString(file, jsonSerializer.toJson(event, false) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND)
    }
  }

  /**
   * A file is due when the period has elapsed or it has reached maxFileBytes. A file not yet on
   * disk counts only by age.
   */
  private fun needsRotation(file: Path): Boolean =
    System.currentTimeMillis() - activeSince >= rotationPeriod.inWholeMilliseconds ||
    (Files.exists(file) && Files.size(file) >= maxFileBytes)

  private fun newActiveFile(): Path {
    val dir = Files.createDirectories(fileStorage.directory)
    var stamp = System.currentTimeMillis()
    var file = dir.resolve("$stamp$LOG_SUFFIX")
    // Names are millisecond stamps. On a clash the stamp is bumped by one, so if 1000.log exists
    // the new file is 1001.log.
    while (Files.exists(file)) file = dir.resolve("${++stamp}$LOG_SUFFIX")
    Files.createFile(file)
    activeFile = file
    activeSince = System.currentTimeMillis()
    messageBus.publish(ACTIVE_EVENT_LOG_FILE_NAME_TOPIC, file.name)
    return file
  }

  private fun rotatedFiles(): List<Path> {
    val dir = fileStorage.directory
    if (!Files.isDirectory(dir)) return emptyList()
    // Excludes the active file and sorts by the numeric name, oldest first. A name that is not a
    // number sorts as 0, ahead of the others.
    return Files.list(dir).use { files ->
      files.filter { it.name.endsWith(LOG_SUFFIX) && it != activeFile }.toList()
    }.sortedBy { it.name.removeSuffix(LOG_SUFFIX).toLongOrNull() ?: 0L }
  }

  private fun deleteExpired(files: List<Path>): List<Path> {
    val oldest = System.currentTimeMillis() - retentionPeriod.inWholeMilliseconds
    val (expired, kept) = files.partition { Files.getLastModifiedTime(it).toMillis() < oldest }
    if (expired.isNotEmpty()) {
      val bytes = expired.sumOf { Files.size(it) }
      expired.forEach { Files.deleteIfExists(it) }
      messageBus.publish(LOGS_FILE_DELETED, DeletedInformation(expired.size, bytes))
    }
    return kept
  }

  override suspend fun dequeue(send: suspend (List<E>) -> Boolean): SendResult {
    return mutex.withLock {
      // An empty active file stays active even when due, so no empty file is queued. A non-empty
      // due file becomes an ordinary rotated file here.
      activeFile?.let { if (needsRotation(it) && Files.size(it) > 0) activeFile = null }
      val files = deleteExpired(rotatedFiles())
      val file = files.firstOrNull() ?: return@withLock nextTryAfter(SendResultType.NOTHING_TO_SEND, retrier.resetAndGetDelay())
      val lines = Files.readAllLines(file).filter { it.isNotBlank() }
      var bytes = 0L
      // Counts each line's bytes plus one for its newline and stops at the first line past the
      // limit. With maxSendBytes 10 and lines of 4, 4 and 2 bytes, the running sums are 5, 10 and
      // 13, so two lines go. If the first line alone exceeds the limit, it is sent by itself.
      val batch = lines.takeWhile { line ->
        bytes += line.toByteArray().size + 1
        bytes <= maxSendBytes
      }.ifEmpty { lines.take(1) }
      @Suppress("UNCHECKED_CAST")
      val events = batch.map { jsonSerializer.fromJson(it, clazz) as E }
      messageBus.publish(LOGS_FILE_METRICS_CALCULATED_TOPIC, Pair(batch.sumOf { it.toByteArray().size + 1L }, events.size))
      // On failure the file is left untouched, so the same batch is read again on the next call.
      if (!send(events)) {
        log.info("Batch of ${events.size} events from ${file.name} not sent")
        return@withLock nextTryAfter(SendResultType.FAILED, retrier.retryAndGetDelay())
      }
      val rest = lines.drop(batch.size)
      if (rest.isEmpty()) {
        val size = Files.size(file)
        Files.delete(file)
        messageBus.publish(LOGS_FILE_DELETED, DeletedInformation(1, size))
      }
      else {
        Files.write(file, rest)
      }
      // More to send means no delay: either the rest of this file or another rotated file is
      // waiting.
      val more = rest.isNotEmpty() || files.size > 1
      nextTryAfter(SendResultType.SUCCEED, if (more) Duration.ZERO else retrier.resetAndGetDelay())
    }
  }

  override fun getDefaultDelay(): Duration = rotationPeriod

  override fun getBuildType(): EventLogBuildType = buildType

  override suspend fun close() {
    mutex.withLock {
      // Later enqueue calls return without writing. Clearing activeFile lets dequeue treat the
      // last file as rotated and send it.
      closed = true
      activeFile = null
    }
  }

  private companion object {
    const val LOG_SUFFIX = ".log"
  }
}
