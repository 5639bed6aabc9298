/*
 * Migrates all editor windows in parallel, one async coroutine per window on the UI dispatcher
 * with model access, all sharing one set of frozen documents.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.openapi.application.uiWithModelAccess
import com.intellij.openapi.editor.Document
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class MigrateEditorWindowsAction(
  private val service: LightModeEditorMigrationService,
  private val frozenDocuments: Set<Document>,
) {
  suspend operator fun CoroutineScope.invoke(): List<Job> {
    val tasks = service.fileEditorManager.windows.map { window ->
      async(Dispatchers.uiWithModelAccess) {
        MigrateEditorWindowAction(service, window, frozenDocuments).invoke()
      }
    }.awaitAll().flatten()
    return tasks
  }
}
