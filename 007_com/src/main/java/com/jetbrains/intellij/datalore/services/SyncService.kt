package com.jetbrains.intellij.datalore.services

import com.github.difflib.DiffUtils
import com.github.difflib.UnifiedDiffUtils
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE
import com.jetbrains.intellij.datalore.models.WorkbookInfo
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps, for each workbook, the project's files as last committed and as last synced with the
 * service, each under its hash; the changes to sync are the patch from the synced files to the
 * committed ones.
 */
@State(name = "DataloreSync", storages = [Storage(DATALORE_STORAGE_FILE)])
class SyncService(private val myProject: Project) : PersistentStateComponent<SyncService.SyncState> {
  class Snapshot(var hash: String = "", var files: MutableMap<String, String> = LinkedHashMap())

  class WorkbookSync(var committed: Snapshot = Snapshot(), var synced: Snapshot? = null)

  class SyncState {
    var syncs: MutableMap<String, WorkbookSync> = ConcurrentHashMap()
  }

  private var myState = SyncState()

  /**
   * Starts syncing a new workbook from the project's files as they are now.
   */
  fun createSync(workbook: WorkbookInfo) {
    myState.syncs[workbook.syncId] = WorkbookSync(snapshot() ?: Snapshot())
  }

  /**
   * Commits the project's files as they are now; false when they could not be read or the
   * workbook is not synced.
   */
  fun commitChanges(workbook: WorkbookInfo): Boolean {
    val sync = myState.syncs[workbook.syncId] ?: return false
    sync.committed = snapshot() ?: return false
    return true
  }

  /**
   * The patch from the last synced files to the committed ones; empty when nothing changed, null
   * when the workbook is not synced.
   */
  fun getChanges(workbook: WorkbookInfo): String? {
    val sync = myState.syncs[workbook.syncId] ?: return null
    val synced = sync.synced ?: Snapshot()
    if (synced.hash == sync.committed.hash) return ""
    val patch = StringBuilder()
    for (path in (synced.files.keys + sync.committed.files.keys).sorted()) {
      val before = synced.files[path]
      val after = sync.committed.files[path]
      if (before == after) continue
      val beforeLines = before?.lines() ?: emptyList()
      val afterLines = after?.lines() ?: emptyList()
      val diff = UnifiedDiffUtils.generateUnifiedDiff(if (before == null) "/dev/null" else "a/$path",
                                                      if (after == null) "/dev/null" else "b/$path",
                                                      beforeLines, DiffUtils.diff(beforeLines, afterLines), CONTEXT_LINES)
      diff.forEach { patch.append(it).append('\n') }
    }
    return patch.toString()
  }

  /**
   * Marks the committed files as synced with the service.
   */
  fun updateCommitHash(workbook: WorkbookInfo) {
    val sync = myState.syncs[workbook.syncId] ?: return
    sync.synced = Snapshot(sync.committed.hash, LinkedHashMap(sync.committed.files))
  }

  fun getCommitHash(workbook: WorkbookInfo): String? = myState.syncs[workbook.syncId]?.synced?.hash

  private fun snapshot(): Snapshot? {
    val baseDir = myProject.baseDir ?: return null
    val files = LinkedHashMap<String, String>()
    val digest = MessageDigest.getInstance("SHA-1")
    try {
      for (file in ProjectService.getInstance(myProject).projectFiles) {
        val path = VfsUtilCore.getRelativeLocation(file, baseDir) ?: file.name
        val text = String(file.contentsToByteArray(), file.charset)
        files[path] = text
        digest.update(path.toByteArray())
        digest.update(0)
        digest.update(text.toByteArray())
        digest.update(0)
      }
    }
    catch (e: IOException) {
      LOG.warn("Cannot read the project's files: ${e.message}")
      return null
    }
    return Snapshot(digest.digest().joinToString("") { "%02x".format(it) }, files)
  }

  override fun getState(): SyncState = myState

  override fun loadState(state: SyncState) {
    myState = state
  }

  companion object {
    private val LOG = Logger.getInstance(SyncService::class.java)
    private const val CONTEXT_LINES = 3

    @JvmStatic
    fun getInstance(project: Project): SyncService = project.getService(SyncService::class.java)
  }
}
