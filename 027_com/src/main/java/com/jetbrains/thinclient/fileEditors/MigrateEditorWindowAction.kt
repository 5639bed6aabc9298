/*
 * Wraps migration of one editor window and returns the jobs the service starts for it.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.impl.EditorWindow
import kotlinx.coroutines.Job

internal class MigrateEditorWindowAction(
  private val service: LightModeEditorMigrationService,
  private val window: EditorWindow,
  private val frozenDocuments: Set<Document>,
) {
  suspend operator fun invoke(): List<Job> {
    return try {
      service.migrateEditorWindow(window, frozenDocuments)
    } catch (e: Exception) {
      // A failure is logged and yields no jobs, so one broken window does not stop the other
      // windows from migrating.
      LightModeEditorMigrationService.LOG.error("Failed to migrate editor window: $window", e)
      emptyList()
    }
  }
}
