/*
 * Serves the backend's virtual files to a remote client over the session's VfsModel protocol.
 * EarlyModelInitializer calls bindToModel before the app session starts, so the findFile,
 * getContent and getFileIcon handlers and the startSyncing/stopSyncing subscriptions are in place
 * early. createId maps each VirtualFile to an RdFileId, and findVirtualFile maps it back. syncFile
 * sends an RdFileSnapshot and marks the id pending until the client's startSyncing moves it into
 * syncedFiles. A bulk VFS listener then pushes fresh snapshots for pending or synced files that
 * are renamed, moved, deleted or change writability; both sets are guarded by lock.
 */
package com.jetbrains.rdserver.vfs

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.runAndLogException
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileTypes.BinaryFileTypeDecompilers
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.adviseSuspend
import com.intellij.openapi.rd.util.setSuspend
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vcs.vfs.VcsVirtualFile
import com.intellij.openapi.vfs.StandardFileSystems
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.ManagingFS
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.testFramework.LightVirtualFileBase
import com.intellij.util.application
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.codeWithMe.model.RdFileIconParams
import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.codeWithMe.model.RdFileSnapshot
import com.jetbrains.codeWithMe.model.RdFindFileParams
import com.jetbrains.codeWithMe.model.VfsModel
import com.jetbrains.codeWithMe.model.vfsModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdFileIdInMem
import com.jetbrains.rd.ide.model.RdFileIdNew
import com.jetbrains.rd.ide.model.RdFileIdOld
import com.jetbrains.rd.lang.toModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.protocol
import java.io.IOException
import java.util.EventListener
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

/**
 * One instance per client app session; every protocol handler and subscription is bound to
 * serviceLifetime, so they all end with the service.
 */
class BackendVirtualFileSystemHost(private val session: ClientAppSession) : LifetimedService() {
  companion object {
    @JvmStatic
    internal val LOG = logger<BackendVirtualFileSystemHost>()

    /**
     * Resolves the app-level service through the project session's appSession, so all projects of
     * one client share one host.
     */
    @Suppress("DEPRECATION", "removal")
    @Deprecated("use helper functions bind/fromModel")
    @ApiStatus.ScheduledForRemoval
    fun getInstance(session: ClientProjectSession): BackendVirtualFileSystemHost =
      session.appSession.service<BackendVirtualFileSystemHost>()

  }

  /**
   * Seeded with the current time and drawn from [0, Int.MAX_VALUE), so it is non-negative and
   * usually differs from one session to the next; createId XORs file ids with it.
   */
  private val secretNumber: Int = Random(System.currentTimeMillis()).nextInt(0, Int.MAX_VALUE)

  private val vfsModel: VfsModel
    get() = session.protocol.vfsModel

  /**
   * Returns as soon as the model reports connected; the handler returns true on the first true
   * value, which ends the subscription.
   */
  internal suspend fun awaitProtocolVfsConnection(lifetime: Lifetime) {
    val vfsConnected = CompletableDeferred<Unit>()
    vfsModel.connected.adviseUntil(lifetime) {
      if (it) {
        vfsConnected.complete(Unit)
        true
      } else false
    }
    vfsConnected.await()
  }

  /**
   * Each id kind resolves differently; runAndLogException logs any thrown exception and yields
   * null instead.
   */
  fun findVirtualFile(fileId: RdFileId): VirtualFile? {
    return LOG.runAndLogException {
      when (fileId) {
        is RdFileIdNew -> {
          // A persistent-FS id is meaningful only for the ManagingFS instance that issued it; a
          // different creation timestamp means the numeric id may name another file, so it is
          // rejected.
          if (fileId.managingFsCreationTimestamp != ManagingFS.getInstance().creationTimestamp) {
            return null
          }
          VirtualFileManager.getInstance().findFileById(fileId.backendId)
        }
        is RdFileIdOld -> {
          val fileSystem = VirtualFileManager.getInstance().getFileSystem(fileId.protocol)
          if (fileSystem == null) {
            LOG.error("file system is not found for $fileId")
            return null
          }
          fileSystem.findFileByPath(fileId.path)
        }
        is RdFileIdInMem -> {
          // Soft-value map, so the lookup gives null once the in-memory file has been collected.
          idToLightVirtualFile[fileId]
        }
        else -> null
      }
    }
  }

  private fun bindToModel(vfsModel: VfsModel) {
    val listener = application.messageBus.syncPublisher(BackendVirtualFileSystemHostListener.TOPIC)

    // With no id, the request falls back to a local file-system path and a freshly created id;
    // either branch replies with the snapshot that syncFile also broadcasts.
    vfsModel.findFile.setSuspend(Dispatchers.Default) { _, params: RdFindFileParams ->
      when (val id = params.id) {
        null -> {
          val path = params.path ?: return@setSuspend null
          val file = StandardFileSystems.local().findFileByPath(path) ?: return@setSuspend null
          if (params.forceVfsRefresh) {
            // Synchronous, non-recursive refresh of just this file, so the snapshot reflects disk
            // state before it is built.
            VfsUtil.markDirtyAndRefresh(false, false, false, file)
          }
          syncFile(createId(file), file, params.sendContent)
        }
        else -> {
          val file = findVirtualFile(id) ?: return@setSuspend null
          if (params.forceVfsRefresh) {
            VfsUtil.markDirtyAndRefresh(false, false, false, file)
          }
          syncFile(id, file, params.sendContent)
        }
      }
    }

    // A nested LifetimeDefinition per file lets listeners scope work to the time the client syncs
    // it; terminating the service lifetime ends all of them.
    vfsModel.startSyncing.adviseSuspend(serviceLifetime, Dispatchers.Default) { fileId: RdFileId ->
      val syncFileLifetime = LifetimeDefinition(serviceLifetime)

      synchronized(lock) {
        pendingFiles.remove(fileId)
        syncedFiles[fileId] = syncFileLifetime
        LOG.debug { "Starting to sync file $fileId" }
      }

      listener.fileSynchronized(session, fileId, syncFileLifetime.lifetime)
    }

    vfsModel.stopSyncing.adviseSuspend(serviceLifetime, Dispatchers.Default) { fileIds: List<RdFileId> ->
      synchronized(lock) {
        // toSet drops duplicate ids in one request; ids that were never synced are simply ignored.
        fileIds.toSet().forEach { consideredFileId ->
          syncedFiles.remove(consideredFileId)?.terminate()
        }

        LOG.debug { "Stopped syncing of files ${fileIds.joinToString()}" }
      }
    }

    application.messageBus.subscribe(serviceLifetime, VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
      override fun after(events: List<VFileEvent>) {
        // Computed at most once per batch and only if a relevant event occurs, so unrelated
        // batches never take the lock; NONE suffices because it is read only inside this call.
        val knownFiles by lazy(LazyThreadSafetyMode.NONE) {
          synchronized(lock) {
            syncedFiles.keys + pendingFiles
          }
        }

        events.forEach { event ->
          when {
            // Only writability, rename, move and delete are forwarded; content edits produce no
            // snapshot here.
            event is VFilePropertyChangeEvent && (event.propertyName == VirtualFile.PROP_WRITABLE || event.propertyName == VirtualFile.PROP_NAME)
            || event is VFileMoveEvent
            || event is VFileDeleteEvent -> {
              val file = event.file ?: return@forEach
              val fileId = createId(file)
              // Files the client never asked about are skipped; for example, a rename of an
              // unbound file sends nothing.
              if (!knownFiles.contains(fileId)) return@forEach
              // Sent without content, so property updates never carry file bytes.
              val fileSnapshot = RdFileSnapshot(fileId, file.toModel(false))
              vfsModel.updates.fire(fileSnapshot)
            }
          }
        }
      }
    })

    vfsModel.getFileIcon.setSuspend(Dispatchers.Default) { _, param: RdFileIconParams ->
      withContext(Dispatchers.Default) {
        fileIconModel(param)
      }
    }

    vfsModel.getContent.setSuspend(Dispatchers.Default) { _, fileId ->
      val file = findVirtualFile(fileId) ?: return@setSuspend ByteArray(0)
      file.contentsToByteArrayDecompileIfNeeded()
    }

    serviceLifetime.createNestedDisposable()
  }

  /**
   * Every failure becomes an empty array. I/O and unsupported-read errors are logged as warnings,
   * anything else as an error.
   */
  private fun VirtualFile.contentsToByteArraySafe(): ByteArray {
    return try {
      contentsToByteArray()
    }
    catch (ioException: IOException) {
      LOG.warn("IO exception occurred while reading content of file '$this'. Empty byte array will be returned", ioException)
      ByteArray(0)
    }
    catch (uoException: UnsupportedOperationException) {
      LOG.warn("Virtual file '$this' doesn't support reading content. Empty byte array will be returned", uoException)
      ByteArray(0)
    }
    catch (t: Throwable) {
      LOG.error("Unexpected exception occurred while reading content of file '$this'. Empty byte array will be returned", t)
      ByteArray(0)
    }
  }

  private fun VirtualFile.contentsToByteArrayDecompileIfNeeded(): ByteArray {
    if (!fileType.isBinary) return contentsToByteArraySafe()
    return try {
      val decompiler = BinaryFileTypeDecompilers.getInstance().forFileType(fileType) ?: return contentsToByteArraySafe()
      LOG.debug { "decompiling file $this..." }
      val decompiled = decompiler.decompile(this)
      // Kotlin's toByteArray encodes as UTF-8.
      decompiled.toString().toByteArray()
    }
    catch (t: Throwable) {
      LOG.warn("error while decompiling file $this", t)
      contentsToByteArraySafe()
    }
  }

  private fun VirtualFile.toModel(sendContent: Boolean): RdFileProperties {
    val content = if (sendContent) this.contentsToByteArraySafe() else null
    // Computed from the file itself, so the client can learn from the snapshot that the file's
    // editor is not to be split.
    val shouldNotShowEditorTabs = FileEditorManagerImpl.forbidSplitFor(this)
    return RdFileProperties(
      name = this.name,
      path = this.path,
      protocol = this.fileSystem.protocol,
      valid = this.isValid,
      timeStamp = this.timeStamp,
      modificationStamp = this.modificationStamp,
      length = this.length,
      cachedContent = content,
      isWritable = this.isWritable,
      fileTypeId = this.fileType.toModel(),
      shouldNotShowEditorTabs = shouldNotShowEditorTabs
    )
  }

  fun bindFile(file: VirtualFile, sendContent: Boolean = false): RdFileId? {
    val fileId = createId(file)
    syncFile(fileId, file, sendContent)
    return fileId
  }

  /**
   * A null file still produces a snapshot with null properties. The id is marked pending only if
   * it is not yet synced, so a repeat call for a synced file leaves its lifetime in place.
   */
  private fun syncFile(fileId: RdFileId, file: VirtualFile?, sendContent: Boolean): RdFileSnapshot {
    LOG.trace { "Syncing file with fileId=$fileId for file=$file" }
    val fileSnapshot = RdFileSnapshot(fileId, file?.toModel(sendContent))

    synchronized(lock) {
      if (fileId !in syncedFiles) {
        pendingFiles.add(fileId)
      }
    }

    LOG.trace { "Sending file snapshot: $fileSnapshot" }
    vfsModel.updates.fire(fileSnapshot)
    return fileSnapshot
  }


  /**
   * Guards both syncedFiles and pendingFiles, which are touched from protocol handlers on
   * Dispatchers.Default and from the VFS listener.
   */
  private val lock = Any()
  private val syncedFiles = mutableMapOf<RdFileId, LifetimeDefinition>()
  private val pendingFiles = mutableSetOf<RdFileId>()

  /**
   * Two-way mapping for in-memory and VCS files, which have no persistent id; soft references let
   * entries vanish with the files.
   */
  private val idToLightVirtualFile = ContainerUtil.createConcurrentSoftValueMap<RdFileId, VirtualFile>()
  private val lightVirtualFileToId = ContainerUtil.createSoftKeySoftValueMap<VirtualFile, RdFileId>()

  private fun createId(virtualFile: VirtualFile): RdFileId {
    var file = virtualFile
    // Wrappers are unwrapped to their origin, so a backed file and its origin share one id.
    while (file is BackedVirtualFile) {
      file = file.originFile
    }
    @Suppress("UnstableApiUsage")
    return when (file) {
      is NewVirtualFile -> {
        val backendId = file.id
        // The frontend id is the raw file id only for a controller with editor reopening on the frontend;
        // otherwise it is masked with the session's secret number.
        val frontendId =
          if (session.isController && Registry.`is`("editor.rd.reopen.editors.on.frontend")) {
            file.id
          }
          else {
            // XOR is its own inverse, so for example id 5 with secret 3 gives 6, and 6 xor 3 gives
            // 5 again.
            file.id xor secretNumber
          }
        RdFileIdNew(backendId, frontendId, ManagingFS.getInstance().creationTimestamp)
      }
      is LightVirtualFileBase, is VcsVirtualFile -> {
        // getOrPut keeps the UUID stable per file object, so repeated calls return the same id.
        lightVirtualFileToId.getOrPut(file) {
          val uuid = UUID.randomUUID().toString()
          val id = RdFileIdInMem(uuid)
          idToLightVirtualFile[id] = file
          id
        }
      }
      else -> {
        // Any other file is identified by protocol and path, which findVirtualFile resolves
        // through that file system.
        RdFileIdOld(file.fileSystem.protocol, file.path)
      }
    }
  }

  /**
   * Returns a copy taken under the lock, so callers can iterate it without holding the lock.
   */
  fun getSyncedFileIds(): List<RdFileId> = synchronized(lock) {
    syncedFiles.keys.toList()
  }

  internal class EarlyModelInitializer : RemoteClientSessionListener {
    /**
     * Runs before the app session is initialized, so handlers are registered before the client can
     * send requests.
     */
    override fun beforeAppSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
      val model = session.protocol.vfsModel
      val service = session.service<BackendVirtualFileSystemHost>()
      service.bindToModel(model)
    }
  }

  interface Listener : EventListener {
    fun onSyncedFileAdded(fileId: RdFileId)
    fun onSyncedFileRemoved(fileId: RdFileId)
  }
}
