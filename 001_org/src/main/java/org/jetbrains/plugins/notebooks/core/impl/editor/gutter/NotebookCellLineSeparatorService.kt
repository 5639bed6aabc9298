/*
 * Declares the cell line separator marker contract and looks up its one application-level
 * implementation through the application service registry.
 */
package org.jetbrains.plugins.notebooks.core.impl.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.application.ApplicationManager

interface NotebookCellLineSeparatorService : LineMarkerProvider {
  companion object {
    @JvmStatic
    fun getInstance(): NotebookCellLineSeparatorService =
      ApplicationManager.getApplication().getService(NotebookCellLineSeparatorService::class.java)
  }
}
