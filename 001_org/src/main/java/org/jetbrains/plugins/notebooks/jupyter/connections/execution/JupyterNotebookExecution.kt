/*
 * Helpers for running Jupyter notebooks. They derive a module-relative path for a notebook file,
 * read the kernel name from notebook metadata, and release any server session held by runtime
 * settings. They also map a notebook wrapper file back to the file it came from.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.sdk.getBaseDir
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * The result is relative to the module's base directory: base dir /p and file /p/nb/a.ipynb give
 * "nb/a.ipynb". It falls back to the bare file name when there is no module, no base dir, or no
 * relative location.
 */
fun calculateNotebookPathForFile(project: Project, file: VirtualFile): String {
  return ModuleUtilCore.findModuleForFile(file, project)?.let { module ->
    module.getBaseDir()?.let { VfsUtilCore.getRelativeLocation(file, it) }
  } ?: file.name
}


/**
 * Kernel name stored in the raw JupyterNotebook metadata.
 */
private fun JupyterNotebook.chooseKernelName(): String? {
  // Null when the notebook metadata has no kernel spec.
  return kernelSpec?.name
}

 /**
  * Offline settings hold nothing to release. Both session-backed kinds delete their server session
  * on a pooled thread, so the caller does not wait on the network request.
  */
 fun JupyterNotebookRuntimeSettings.dispose() {
  this.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {

    override fun visit(settings: JupyterNotebookOfflineSettings) {
      Unit // noop
    }

    override fun visit(settings: JupyterNotebookSessionSettings) {
      ApplicationManager.getApplication().executeOnPooledThread {
        settings.session.deleteSession()
        Unit
      }
    }

    override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
      ApplicationManager.getApplication().executeOnPooledThread {
        settings.session.deleteSession()
        Unit
      }
    }

  })
}


/**
 * A NotebookVirtualFile resolves to its originFile, and any other file resolves to itself.
 */
val VirtualFile.originalVirtualFile: VirtualFile
  get() = when (this) {
    is NotebookVirtualFile -> originFile
    else -> this
  }
