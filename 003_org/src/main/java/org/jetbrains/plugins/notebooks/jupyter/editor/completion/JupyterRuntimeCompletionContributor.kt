/*
 * Connects Jupyter notebooks to the shared runtime-completion code by giving the base contributor
 * two project services: one that holds each notebook session's live Python variables, and one that
 * retrieves completion candidates.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.python.codeInsight.completion.AbstractRuntimeCompletionContributor
import com.jetbrains.python.codeInsight.completion.PyRuntimeCompletionRetrievalService
import com.jetbrains.python.debugger.state.PyRuntime

class JupyterRuntimeCompletionContributor : AbstractRuntimeCompletionContributor() {
  override fun getRuntimeEnvService(project: Project): PyRuntime {
    return project.service<JupyterRuntimeEnvService>()
  }

  override fun getCompletionRetrievalService(project: Project): PyRuntimeCompletionRetrievalService {
    return project.service<DsRuntimeCompletionRetrievalService>()
  }
}
