/*
 * Extension point through which plugins choose the template language for a given notebook file.
 * Implementations are registered under the notebookLanguageProvider name held in EP_NAME.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

interface NotebookLanguageProvider {
  fun getTemplateLanguage(file: VirtualFile): Language

  companion object {
    val EP_NAME = ExtensionPointName.create<NotebookLanguageProvider>("org.jetbrains.plugins.notebooks.notebookLanguageProvider")
  }
}
