/*
 * Declares an extension point whose implementations map a virtual file to its template language.
 * EP_NAME holds the point's registered ID.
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
