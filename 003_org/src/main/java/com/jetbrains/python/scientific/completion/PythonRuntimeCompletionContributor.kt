/*
 * Connects the abstract runtime completion contributor to this package's project services. The
 * environment service supplies the console's live variables, and the retrieval service decides
 * whether completion applies at all.
 */
package com.jetbrains.python.scientific.completion

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.python.codeInsight.completion.AbstractRuntimeCompletionContributor
import com.jetbrains.python.codeInsight.completion.PyRuntimeCompletionRetrievalService
import com.jetbrains.python.debugger.state.PyRuntime
import com.jetbrains.python.scientific.console.PyConsoleRuntimeEnvService

class PythonRuntimeCompletionContributor : AbstractRuntimeCompletionContributor() {

  /**
   * Both lookups return project-level services, so all completions in a project share one instance
   * of each.
   */
  override fun getRuntimeEnvService(project: Project): PyRuntime {
    return project.service<PyConsoleRuntimeEnvService>()
  }

  override fun getCompletionRetrievalService(project: Project): PyRuntimeCompletionRetrievalService {
    return project.service<PyConsoleRuntimeCompletionRetrievalService>()
  }
}
