package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface PreExecutionSourceModifier {

  /**
   * Allows to amend the proposed cell source code before it is sent for execution.
   * Returns `null` if no changes to the source code should be made,
   * otherwise all subsequent modifiers will work with updated source code.
   */
  fun amendSource(project: Project, sessionId: String, kernelSpec: JupyterKernelSpec, source: String): String?

  companion object {
    val EP_NAME = ExtensionPointName.create<PreExecutionSourceModifier>(
      "org.jetbrains.plugins.notebooks.jupyter.connections.execution.preExecutionSourceModifier")

    fun amendSource(project: Project, sessionId: String, kernelSpec: JupyterKernelSpec, source: String): String {
      // Modifiers run in extension order, each receiving the previous result, and null keeps the
      // current source. With no modifiers registered, the source is returned unchanged.
      return EP_NAME.extensionList.fold(source) { src, modifier -> modifier.amendSource(project, sessionId, kernelSpec, src) ?: src }
    }
  }
}
