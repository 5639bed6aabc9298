/*
 * Keeps an app-wide cache that maps remote file ids to ThinClientVirtualFile objects and fills
 * them with properties and content fetched over the vfsModel protocol. A lookup by id returns a
 * cached file or creates one with null properties at once, and a findFile reply later fills it
 * through applyFileSnapshot and syncFile. syncFile also fires startSyncing unless the tracker says
 * syncing already started for that id. SessionListener has to call bindModel first, because it
 * sets modelLifetime, subscribes to pushed updates and resets every cache when the session ends.
 * Content is read through ProtocolBaseInputStream, which blocks the reader until the getContent
 * reply arrives.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.fileEditor.FileEntry
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.codeWithMe.model.RdFileSnapshot
import com.jetbrains.codeWithMe.model.RdFindFileParams
import com.jetbrains.codeWithMe.model.VfsModel
import com.jetbrains.codeWithMe.model.vfsModel
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdDocumentIdWithFileId
import com.jetbrains.rd.ide.model.RdFileDocumentId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdFileIdOld
import com.jetbrains.rd.platform.util.toPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.protocol.IPermittedModalities
import com.jetbrains.thinclient.frontendAppSessionOrNull

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.swing.SwingUtilities

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.asDeferred
import org.jetbrains.concurrency.resolvedPromise

@Service(Service.Level.APP)
class ThinClientVirtualFileManager {
  companion object {
    private val LOG = logger<ThinClientVirtualFileManager>()

    fun getInstance(): ThinClientVirtualFileManager {
      return service<ThinClientVirtualFileManager>()
    }

    /**
     * Milliseconds. The same limit applies to findFileByPathSync and to the latch wait in
     * ProtocolBaseInputStream.
     */
    private const val Timeout = 3000L
  }

  /**
   * Soft values let the garbage collector drop files nobody references, and an eviction is only
   * logged. The field is a var because session termination replaces the whole map, and the new map
   * has no eviction listener.
   */
  private var cachedFiles: ConcurrentMap<RdFileId, ThinClientVirtualFile> = CollectionFactory.createConcurrentSoftValueMap { _, _, virtualFile ->
    if (LOG.isTraceEnabled) LOG.trace("Cached file is evicted from map, fileId: $virtualFile")
  }

  /**
   * Null until bindModel runs and again after termination. Request paths that need it throw while
   * it is null.
   */
  @Volatile
  private var modelLifetime: Lifetime? = null

  private val syncedFilesTracker = ThinClientSyncedFilesTracker()
  /**
   * One in-flight promise per id, so concurrent property requests for the same file share a single
   * findFile call.
   */
  private val pendingPropertyRequests = ConcurrentHashMap<RdFileId, Promise<ThinClientVirtualFile>>()

  private fun bindModel(session: ClientAppSession) {
    val lifetime = session.lifetime
    modelLifetime = lifetime
    with(session.protocol.vfsModel) {
      // Backend-pushed snapshots carry their own id, so no request or fallback id is passed.
      updates.adviseOn(lifetime, backgroundScheduler) {
        applyFileSnapshot(request = null, fallbackFileId = null, result = it)
      }

      // Replacing the map drops every cached file at once, so files from the old session are not
      // reused by the next one.
      lifetime.onTermination {
        syncedFilesTracker.clear()
        pendingPropertyRequests.clear()
        modelLifetime = null
        cachedFiles = CollectionFactory.createConcurrentSoftValueMap()
  
        if (LOG.isTraceEnabled) {
          LOG.trace("Eviction listener is removed from cachedFiles map on lifetime termination")
        }
      }
    }
  }

  /**
   * Looked up from the current frontend session on every access and throws when there is none.
   */
  val vfsModel: VfsModel
    get() = frontendAppSessionOrNull?.protocol?.vfsModel ?: error("model is not initialized")

  /**
   * Only these two id kinds map to files. The old-style document id is rebuilt as RdFileIdOld from
   * its protocol and path, and any other kind gives null.
   */
  fun getVirtualFile(documentId: RdDocumentId): ThinClientVirtualFile? = when(documentId) {
    is RdDocumentIdWithFileId -> getVirtualFile(documentId.fileId)
    is RdFileDocumentId -> getVirtualFile(RdFileIdOld(documentId.protocol, documentId.filePath))
    else -> null
  }

  /**
   * Finds a file by path(!) synchronously
   */
  fun findFileByPathSync(path: String): ThinClientVirtualFile? {
    // The Throwable records the stack trace of each synchronous caller in the log.
    LOG.warn("Sync find by path call for $path", Throwable())
    // Queued on the EDT instead of being run inline on the calling thread.
    if (FrontendProcessInfo.isController() && Registry.`is`("editor.rd.reopen.editors.on.frontend")) {
      SwingUtilities.invokeLater {
        IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()
      }
    }
    // Checks the cache by path first and otherwise waits up to Timeout milliseconds for the reply.
    return findFileAsync(null, path, requestContent = false).blockingGet(Timeout.toInt())
  }

  /**
   * Never null, but the returned file may still have null properties while its request is pending.
   */
  fun getVirtualFile(fileId: RdFileId, fileEntry: FileEntry? = null): ThinClientVirtualFile {
    return findFileWithAsyncParameters(fileId, fileEntry)
  }

  @ApiStatus.Internal
  suspend fun ensureFilePropertiesLoaded(fileId: RdFileId): ThinClientVirtualFile {
    val file = getVirtualFile(fileId)
    if (file.areInitialPropertiesLoaded()) {
      return file
    }
    return requestFileProperties(fileId).asDeferred().await()
  }

  /**
   * The callback runs only when no cached file exists for the id.
   */
  private fun findFileWithAsyncParameters(fileId: RdFileId, fileEntry: FileEntry?): ThinClientVirtualFile {
    return getOrCreateFile(fileId) { file ->
      if (LOG.isTraceEnabled) LOG.trace("Request parameters update for $fileId")

      // A startup entry already describes the file, so properties are requested only when there is
      // none.
      file.startupFileEntry = fileEntry

      // we should request parameters manually if we have no info about the file
      if (fileEntry == null) {
        requestFileProperties(fileId)
      }
    }
  }

  private fun requestFileProperties(fileId: RdFileId): Promise<ThinClientVirtualFile> {
    val virtualFile = cachedFiles[fileId]
    // Returns a cached file with loaded properties without any protocol call.
    if (virtualFile != null && virtualFile.areInitialPropertiesLoaded()) {
      return resolvedPromise(virtualFile)
    }
    val promise = pendingPropertyRequests.computeIfAbsent(fileId) {
      if (LOG.isTraceEnabled) LOG.trace("Await new parameters for $fileId")
      val request = RdFindFileParams(
        fileId = fileId,
        path = null,
        requestContent = false,
      )
      val lifetime = modelLifetime ?: error("model is not initialized")
      // The call is bound to the session lifetime, and the reply is applied with fileId as the
      // fallback id.
      vfsModel.findFile.start(lifetime, request, vfsModel.backgroundScheduler)
        .toPromise(lifetime)
        .then { result -> applyFileSnapshot(fileId, result) }
    }
    // The two-argument remove only deletes this promise, so a newer request stored under the same
    // id stays in the map.
    promise.onProcessed {
      pendingPropertyRequests.remove(fileId, promise)
    }
    return promise
  }

  fun invalidateFile(fileId: RdFileId) {
    cachedFiles[fileId]?.invalidate()
  }

  internal suspend fun requestFileContentAsync(fileId: RdFileId, forceUpdate: Boolean, forceVfsRefresh: Boolean) {
    val file = cachedFiles[fileId]

    // A file that is not cached always triggers a request, and one with content triggers a request
    // only when forceUpdate is set.
    if (file?.isContentAvailable() == true && !forceUpdate ) return

    // Arguments in order: the id, no path, content requested, and the caller's refresh flag.
    val result = vfsModel.findFile.startSuspending(RdFindFileParams(fileId, null, true, forceVfsRefresh))
    applyFileSnapshot(request = null, fallbackFileId = fileId, result = result)
  }

  private fun applyFileSnapshot(fallbackFileId: RdFileId?, result: RdFileSnapshot?): ThinClientVirtualFile? {
    return applyFileSnapshot(request = null, fallbackFileId = fallbackFileId, result = result)
  }

  private fun applyFileSnapshot(
    request: RdFindFileParams?,
    fallbackFileId: RdFileId?,
    result: RdFileSnapshot?,
  ): ThinClientVirtualFile? {
    // A null snapshot or null properties means the backend found nothing. The best identifier is
    // logged, any cached file is invalidated, and null is returned.
    val properties = result?.properties ?: run {
      LOG.warn("couldn't find virtual file for ${request ?: fallbackFileId ?: result?.id ?: "null"}")
      val fileId = fallbackFileId ?: result?.id
      if (fileId != null) {
        invalidateFile(fileId)
      }
      return null
    }

    // The fallback id takes precedence, so a reply is cached under the id it was requested by
    // rather than the id the snapshot reports.
    return syncFile(fallbackFileId ?: result.id, properties)
  }

  private fun syncFile(fileId: RdFileId, properties: RdFileProperties): ThinClientVirtualFile {
    val file = getOrCreateFile(fileId)
    // Syncing starts before the properties are updated.
    startSyncingIfNeeded(fileId)
    if (LOG.isTraceEnabled) LOG.trace("Updating file $fileId properties to $properties")
    file.updateProperties(properties)

    return file
  }

  private fun startSyncingIfNeeded(fileId: RdFileId) {
    // A false result means syncing already started for this id, so the event is not fired again.
    if (!syncedFilesTracker.markSyncStarted(fileId)) {
      return
    }
    vfsModel.startSyncing.fire(fileId)
  }

  private fun getOrCreateFile(
    fileId: RdFileId,
    onFileCreated: (ThinClientVirtualFile) -> Unit = {},
  ): ThinClientVirtualFile {
    // The lookup and the insert are not atomic. putIfAbsent keeps the first file, but
    // onFileCreated may already have run for a losing copy, for example by sending a property
    // request.
    return cachedFiles[fileId] ?: run {
      if (LOG.isTraceEnabled) LOG.trace("Creating a virtual file for $fileId with default (null) properties")

      val file = ThinClientVirtualFile(ThinClientVirtualFileSystem.getInstance(), fileId, null)

      onFileCreated(file)
      val resultFile = cachedFiles.putIfAbsent(fileId, file) ?: file

      return@run resultFile
    }
  }

  fun findFileAsync(fileId: RdFileId, requestContent: Boolean): Promise<ThinClientVirtualFile> {
    return findFileAsync(fileId = fileId, path = null, requestContent)
  }

  suspend fun findFileAsync(path: String, requestContent: Boolean): ThinClientVirtualFile? {
    // Scans every cached value and matches only valid files. A hit is returned as it is, even when
    // requestContent is true.
    val cached = cachedFiles.values.firstOrNull { it.isValid && it.path == path }
    if (cached != null) {
      return cached
    }
    val request = RdFindFileParams(fileId = null, path = path, requestContent = requestContent)
    val result = vfsModel.findFile.startSuspending(request)
    return applyFileSnapshot(request, null, result)
  }

  private fun findFileAsync(
    fileId: RdFileId?,
    path: String?,
    requestContent: Boolean,
  ): Promise<ThinClientVirtualFile> {
    // At least one of id or path is required.
    require(fileId != null || path != null)

    if (fileId != null) {
      val cachedFile = cachedFiles[fileId]
      // A hit by id is returned without checking validity or loaded properties, unlike the path
      // lookup below.
      if (cachedFile != null) {
        return resolvedPromise(cachedFile)
      }
    }

    if (path != null) {
      val cachedByPath = cachedFiles.values.firstOrNull { it.isValid && it.path == path }
      if (cachedByPath != null) {
        return resolvedPromise(cachedByPath)
      }
    }

    if (LOG.isTraceEnabled) LOG.trace("Await new parameters for $fileId")
    val request = RdFindFileParams(fileId = fileId, path = path, requestContent = requestContent)
    val lifetime = modelLifetime ?: error("model is not initialized")
    // Not registered in pendingPropertyRequests, so parallel calls for the same file each send
    // their own request.
    return vfsModel.findFile
      .start(lifetime, request, vfsModel.backgroundScheduler)
      .toPromise()
      .then { result -> applyFileSnapshot(request, fileId, result) }
  }

  fun refresh() {
    // A copy of the keys, so files the garbage collector evicted are absent and can be reported as
    // stale by collectStaleSyncedFiles.
    val currentFileIds = cachedFiles.keys.toSet()
    val staleFileIds = syncedFilesTracker.collectStaleSyncedFiles(currentFileIds)
    if (staleFileIds.isEmpty()) {
      return
    }

    vfsModel.stopSyncing.fire(staleFileIds)
  }

  fun getInputStream(fileId: RdFileId): InputStream {
    return ProtocolBaseInputStream(vfsModel, fileId)
  }

  /**
   * Requests the content as soon as the stream is constructed, and every read waits for that
   * single reply.
   */
  class ProtocolBaseInputStream constructor(vfsModel: VfsModel, fileId: RdFileId) : InputStream() {
    companion object {
      private const val LatencyLogThreshold = 1000L
    }

    /**
     * Terminated in close, which cancels the pending getContent call.
     */
    private val lifetimeDefinition = LifetimeDefinition()
    private val latch= CountDownLatch(1)
    private val scheduler = vfsModel.backgroundScheduler

    @Volatile private var inputStream: ByteArrayInputStream? = null
    @Volatile private var error: Throwable? = null
    @Volatile private var isClosed: Boolean = false

    init {
      // The reply is handled once. If the stream is already closed, the reply is ignored.
      vfsModel.getContent.start(lifetimeDefinition, fileId, scheduler).result.adviseOnce(lifetimeDefinition) { result ->
        when {
          !isClosed -> {
            try {
              // unwrap throws for a failed reply. The error is kept, and the finally block still
              // releases the latch, so readers fail immediately instead of waiting out the
              // timeout.
              inputStream = ByteArrayInputStream(result.unwrap())
            }
            catch (t: Throwable) {
              error = t
            }
            finally {
              latch.countDown()
            }
          }
        }
      }
    }

    /**
     * Measures the wall-clock time of a blocking call and warns when it reaches one second.
     */
    private fun<T> logLatency(operation: () -> T): T {
      val beforeBlock = System.currentTimeMillis()
      val result = operation()
      val latency = System.currentTimeMillis() - beforeBlock

      if (latency >= LatencyLogThreshold) {
        LOG.warn("Slow sync call for ProtocolVirtualFile input stream: $latency ms")
      }

      return result
    }

    private fun getInputStream(): InputStream {
      // The reply is delivered on this scheduler, so blocking here would wait on the thread that
      // has to release the latch.
      if (scheduler.isActive) {
        error("Illegal thread: ${Thread.currentThread()}." +
              " Access to the InputStream from this thread can cause a deadlock")
      }

      // await returns false on timeout. For example, a reply after 3000 ms makes the read throw
      // TimeoutException.
      if (!logLatency { latch.await(Timeout, TimeUnit.MILLISECONDS) }) {
        throw TimeoutException("Failed to get InputStream in $Timeout ms")
      }

      // After the latch is released, this returns the content if there is any. Otherwise it throws
      // with the stored error, or throws without a cause when neither was set.
      inputStream?.let { return@getInputStream it }

      error?.let { throw IOException("Failed to read from ProtocolBaseInputStream", it) }

      throw IOException("Failed to read from ProtocolBaseInputStream")
    }

    /**
     * The first call blocks. Later calls pass straight through because the latch is already at
     * zero.
     */
    override fun read(): Int = getInputStream().read()
    override fun read(b: ByteArray, off: Int, len: Int): Int = getInputStream().read(b, off, len)
    override fun skip(n: Long): Long = getInputStream().skip(n)
    override fun available(): Int = getInputStream().available()

    /**
     * Calling close again does nothing, and a reply that arrives after close is dropped.
     */
    override fun close() {
      if (isClosed) return

      inputStream?.close()
      lifetimeDefinition.terminate()

      isClosed = true
    }
  }

  class SessionListener : ClientSessionListener {
    /**
     * Binds the manager to each new app session, which the request paths depend on.
     */
    override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
      getInstance().bindModel(session)
    }
  }


  // This is test accessor
  @VisibleForTesting
  fun createFileWithoutLoadingForTests(fileId: RdFileId): ThinClientVirtualFile {
    // Works like getOrCreateFile without a callback, so no properties are ever requested.
    return cachedFiles[fileId] ?: run {
      if (LOG.isTraceEnabled) LOG.trace("Creating a virtual file for $fileId with default (null) properties")

      val file = ThinClientVirtualFile(ThinClientVirtualFileSystem.getInstance(), fileId, null)

      return@run cachedFiles.putIfAbsent(fileId, file) ?: file
    }
  }
}
