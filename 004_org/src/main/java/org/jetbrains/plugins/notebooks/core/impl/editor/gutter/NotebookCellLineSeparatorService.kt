/*
 * Declares a line marker provider that is also an application-level service; getInstance fetches
 * its implementation from the application and is callable statically from Java.
 */
package org.jetbrains.plugins.notebooks.core.impl.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.application.ApplicationManager

interface NotebookCellLineSeparatorService : LineMarkerProvider {
  companion object {
    @JvmStatic
    fun getInstance(): NotebookCellLineSeparatorService {
      return ApplicationManager.getApplication().getService(NotebookCellLineSeparatorService::class.java)
    }
  }
}
