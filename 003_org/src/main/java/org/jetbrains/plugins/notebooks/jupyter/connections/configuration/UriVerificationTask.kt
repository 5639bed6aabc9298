/*
 * A modal progress task asks JupyterAuthHandler.Finder for a handler and URI for the given
 * address, then writes the pair into the caller's holder, which the caller reads after
 * ProgressManager.run returns.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import java.net.URI
import kotlin.jvm.internal.Ref
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler

class UriVerificationTask(
  project: Project,
  title: String,
  cancellable: Boolean,
  private val taskResult: Ref.ObjectRef<Pair<JupyterAuthHandler, URI>>,
  private val uri: URI,
) : Task.Modal(project, title, cancellable) {
  override fun run(indicator: ProgressIndicator) {
    // Stores whatever chooseAppropriate returns, null included; the caller treats null as a
    // malformed address.
    taskResult.element = JupyterAuthHandler.Finder.chooseAppropriate(uri)
  }
}
