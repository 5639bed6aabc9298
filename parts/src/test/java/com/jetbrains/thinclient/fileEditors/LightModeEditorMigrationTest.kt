/*
 * Checks MigrateEditorWindowAction on one editor window after the application has started. The
 * window shows two tabs: one file reports itself invalid, and the other is valid and has a
 * document marked as being in migration. That document is passed to the action with the window.
 * After the jobs returned by invoke are joined, the invalid file's tab must be closed and the
 * document marked Synced. A second window whose tab list throws checks that invoke returns an
 * empty list and lets no exception through.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.idea.Main
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.EditorWindow
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path

class LightModeEditorMigrationTest {
  /**
   * A window's tab of a vanished file is closed and a frozen document left open is synced once its job is done; a window
   * that fails to migrate gives no jobs and stops nothing else.
   */
  @Test
  fun windowMigrationDropsVanishedTabsAndSyncsFrozenDocuments(@TempDir folder: Path) = runBlocking {
    Main.start(folder, PrintStream(ByteArrayOutputStream(), true))
    // single() fails unless the start opened exactly one project.
    val project = ProjectManager.getInstance().openProjects.single()
    val service = project.service<LightModeEditorMigrationService>()

    val kept = LightVirtualFile("kept.txt", "x = 1\n")
    val gone = object : LightVirtualFile("gone.txt", "y = 2\n") {
      // Reporting itself invalid is what makes this file's tab one that the action closes.
      override fun isValid() = false
    }
    val document = FileDocumentManager.getInstance().getDocument(kept)!!
    // The Started phase is what the action picks up; the test expects it to move on to Synced.
    document.putUserData(DOCUMENT_MIGRATION_PHASE, DocumentMigrationPhase.Started)
    val closed = mutableListOf<VirtualFile>()
    val window = object : EditorWindow() {
      override fun getAllComposites() = listOf(EditorComposite(gone, emptyList()), EditorComposite(kept, emptyList()))
      // Records each closed file instead of closing it, so the test can check which tabs were
      // closed.
      override fun closeFile(file: VirtualFile) { closed.add(file) }
    }

    val jobs = MigrateEditorWindowAction(service, window, setOf(document)).invoke()
    jobs.joinAll()
    assertEquals(listOf<VirtualFile>(gone), closed)
    // One job in all, for the single document passed in.
    assertEquals(1, jobs.size)
    assertInstanceOf(DocumentMigrationPhase.Synced::class.java, document.getUserData(DOCUMENT_MIGRATION_PHASE))

    val broken = object : EditorWindow() {
      override fun getAllComposites(): List<EditorComposite> = throw IllegalStateException("no tabs")
    }
    // The exception from the tab list stays inside invoke, which returns an empty list of jobs.
    assertTrue(MigrateEditorWindowAction(service, broken, setOf(document)).invoke().isEmpty())
  }
}
