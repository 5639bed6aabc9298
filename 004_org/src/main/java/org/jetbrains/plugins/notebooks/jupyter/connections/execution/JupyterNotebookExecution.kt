/*
 * Helpers that locate a notebook file relative to its module, read the kernel name from notebook
 * metadata, and unwrap notebook virtual files to the file they wrap.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.sdk.baseDir
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook

/**
 * With base dir /p and file /p/nb/a.ipynb this gives "nb/a.ipynb". If any step yields null, it
 * falls back to the bare name "a.ipynb".
 */
fun calculateNotebookPathForFile(project: Project, file: VirtualFile): String {
  return ModuleUtilCore.findModuleForFile(file, project)
           ?.baseDir
           ?.let {
             VfsUtilCore.getRelativeLocation(file, it)
           }
         ?: file.name
}

internal fun JupyterNotebook.chooseKernelName(): String? {
  return kernelSpec?.name
}

val VirtualFile.originalVirtualFile: VirtualFile
  get() = if (this is NotebookVirtualFile) originFile else this
