/*
 * Decides whether runtime completion may be offered for a file. It requires a Python file, console
 * auto-completion turned on in the project's console options, and a descriptor type from the
 * console customizer other than NON_INTERACTIVE.
 */
package com.jetbrains.python.scientific.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonFileType
import com.jetbrains.python.codeInsight.completion.PyRuntimeCompletionRetrievalService
import com.jetbrains.python.console.DescriptorType
import com.jetbrains.python.console.PyConsoleOptions
import com.jetbrains.python.console.PyExecuteConsoleCustomizer

class PyConsoleRuntimeCompletionRetrievalService(val project: Project) : PyRuntimeCompletionRetrievalService {
  override fun canComplete(parameters: CompletionParameters): Boolean {
    val fileType = parameters.originalFile.virtualFile.fileType
    if (fileType !is PythonFileType) {
      return false
    }

    if (!PyConsoleOptions.getInstance(project).isAutoCompletionEnabled) {
      return false
    }

    val virtualFile = parameters.originalFile.virtualFile
    if (virtualFile.fileType !is PythonFileType) {
      return false
    }

    val customizer = PyExecuteConsoleCustomizer.getInstance()

    // Any other result passes, including a null one if the customizer returns it for a file
    // without a custom type.
    return customizer.getCustomDescriptorType(virtualFile) != DescriptorType.NON_INTERACTIVE
  }
}
