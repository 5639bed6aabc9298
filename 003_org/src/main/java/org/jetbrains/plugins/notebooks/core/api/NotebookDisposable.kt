package org.jetbrains.plugins.notebooks.core.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The parent of a project's notebook work: a coroutine scope whose jobs are cancelled, and a disposable whose children
 * are disposed, when the project closes.
 */
@Service(Service.Level.PROJECT)
class NotebookDisposable : Disposable, CoroutineScope {
  override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default

  override fun dispose() {
    coroutineContext.cancel()
  }

  companion object {
    /** The application's parent serves work that has no project; it lives as long as the program. */
    private val forApplication = NotebookDisposable()

    @JvmStatic
    fun forProject(project: Project?): NotebookDisposable = project?.service() ?: forApplication
  }
}
