/*
 * Computes the path string identifying a notebook file. Registered extensions are asked in order,
 * and the first non-null answer wins. Failing that, the default takes the file's location relative
 * to a content root of its module, falling back to the bare file name.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

/**
 * Extension point for calculating a notebook path to the notebook.
 */
interface NotebookPathProvider {

  /**
   * Calculates a notebook path to the notebook.
   *
   * Return null to use default implementation
   * ([NotebookPathProvider.Default.getNotebookPath]).
   */
  fun getNotebookPath(project: Project, file: VirtualFile, kernelName: String?): String?

  object Default : NotebookPathProvider {
    override fun getNotebookPath(project: Project, file: VirtualFile, kernelName: String?): String {
      // The module lookup runs inside a read action. A file outside every module gets just its
      // name.
      val module =
        runReadAction { ModuleUtil.findModuleForFile(file, project) }
        ?: return file.name

      // Only content roots that strictly contain the file are kept, and the first one's relative
      // location is used: root /p with file /p/nb/a.ipynb gives nb/a.ipynb. A null relative
      // location falls back to the file name.
      return ProjectUtil.getRootManager(module).contentRoots
               .filter { VfsUtilCore.isAncestor(it, file, true) }
               .map { VfsUtilCore.getRelativeLocation(file, it) }
               .first()
             ?: return file.name
    }
  }

  companion object {
    val EP_NAME = ExtensionPointName.create<NotebookPathProvider>("org.jetbrains.plugins.notebooks.jupyter.connections.execution.notebookPathProvider")

    /**
     * The kernel name is passed to each provider unchanged; Default ignores it.
     */
    fun calculateNotebookPath(project: Project, file: VirtualFile, kernelName: String?): String {
      return EP_NAME.extensionList.firstNotNullOfOrNull { it.getNotebookPath(project, file, kernelName) }
        ?: Default.getNotebookPath(project, file, kernelName)
    }
  }
}
