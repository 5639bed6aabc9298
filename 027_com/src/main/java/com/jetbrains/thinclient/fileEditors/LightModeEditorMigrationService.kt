package com.jetbrains.thinclient.fileEditors

import com.intellij.internal.statistic.SmartModeTransitionPhaseListener
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Moves a light-mode project's open editors over to the backend's project: the documents of the open editors are frozen
 * (neither saved nor reloaded, see [LightModeMigrationFileDocumentSynchronizationVetoer]) while every editor window migrates,
 * then each is marked synced, and the editors are reported reopened.
 */
@Service(Service.Level.PROJECT)
internal class LightModeEditorMigrationService(private val project: Project) {
  private val migrationScope = CoroutineScope(SupervisorJob())

  val fileEditorManager: FileEditorManagerEx
    get() = FileEditorManagerEx.getInstanceEx(project)

  suspend fun migrateProject() {
    val frozenDocuments = freezeOpenDocuments()
    val jobs = coroutineScope {
      with(MigrateEditorWindowsAction(this@LightModeEditorMigrationService, frozenDocuments)) { invoke() }
    }
    MigrateProjectAction(jobs, project.messageBus.syncPublisher(SmartModeTransitionPhaseListener.TOPIC)).invoke()
  }

  /**
   * Tabs whose file is gone are closed (dropped); among the tabs left open, the frozen documents are synced once the
   * window is through. The returned jobs finish when that is done.
   */
  suspend fun migrateEditorWindow(window: EditorWindow, frozenDocuments: Set<Document>): List<Job> {
    val mappings = window.allComposites.map { composite ->
      if (composite.file.isValid) KeptTabMapping(composite) else DroppedTabMapping(composite)
    }
    for (mapping in mappings.sortedWith(CloseTabDuplicatesComparator())) {
      if (mapping.getCompositeAfter() == null) {
        window.closeFile(mapping.oldComposite().file)
      }
    }
    val documentManager = FileDocumentManager.getInstance()
    val keptDocuments = mappings.mapNotNull { mapping ->
      mapping.getCompositeAfter()?.let { documentManager.getDocument(it.file) }
    }.filter { it in frozenDocuments }
    return keptDocuments.map { document ->
      migrationScope.launch {
        document.putUserData(DOCUMENT_MIGRATION_PHASE, DocumentMigrationPhase.Synced(document.modificationStamp))
      }
    }
  }

  private fun freezeOpenDocuments(): Set<Document> {
    val documentManager = FileDocumentManager.getInstance()
    val documents = LinkedHashSet<Document>()
    for (file in fileEditorManager.openFiles) {
      val document = documentManager.getDocument(file) ?: continue
      document.putUserData(DOCUMENT_MIGRATION_PHASE, DocumentMigrationPhase.Started)
      documents.add(document)
    }
    return documents
  }

  private class KeptTabMapping(private val composite: com.intellij.openapi.fileEditor.impl.EditorComposite) : TabMapping {
    override fun getCompositeBefore() = composite

    override fun getCompositeAfter() = composite

    override fun toString(): String = "KeptTabMapping(composite=$composite)"
  }

  companion object {
    val LOG: Logger = Logger.getInstance(LightModeEditorMigrationService::class.java)

    private fun TabMapping.oldComposite() = getCompositeBefore()!!

    /**
     * Dropped tabs (nothing after the migration) come first, so they are closed before the tabs that stay.
     */
    fun closeTabDuplicatesPriority(mapping: TabMapping): Int = if (mapping.getCompositeAfter() == null) 0 else 1
  }
}
