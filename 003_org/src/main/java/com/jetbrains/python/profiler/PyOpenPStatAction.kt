/*
 * Lets the user pick a profiler stats file and opens it in an editor, along with a Python SDK
 * found for it. The file is skipped if an open profiler session editor already shows it; otherwise
 * the opening runs on a pooled thread. The SDK is searched for in the event's module, then in each
 * module of the project, then as a local CPython, and remote SDKs are passed over.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.PythonSdkUtil

class PyOpenPStatAction : AnAction(PythonProfilerIcons.OpenPYHeapSnapshot) {
  override fun actionPerformed(e: AnActionEvent) {
    val d = FileChooserDescriptorFactory.createSingleFileDescriptor().withTitle(PythonProfilerBundle.message("pstat.file.chooser.title"))
    val project = e.project
    val pstatFile = FileChooser.chooseFile(d, project, null)
    if (pstatFile != null) {
      val module = e.getData(PlatformCoreDataKeys.MODULE)
      if (project != null) {
        val openFiles = FileEditorManager.getInstance(project).openFiles
        // Compares the file against the original file behind each open profiler session, so the
        // same stats file is not opened twice.
        if (openFiles.none { f -> f is ProfilerSessionVirtualFileImpl && pstatFile == f.originalFile }) {
          ApplicationManager.getApplication().executeOnPooledThread {
            openSnapshotInEditor(findPythonSdk(module, project), project, pstatFile.path)
          }
        }
      }
    }
  }

  private fun findPythonSdk(module: Module?, project: Project): Sdk? =
    findPythonSdk(module) ?: ModuleManager.getInstance(project).modules.firstNotNullOfOrNull { findPythonSdk(it) } ?: PythonSdkType.findLocalCPython(module)


  private fun findPythonSdk(module: Module?): Sdk? = PythonSdkUtil.findPythonSdk(module)?.takeIf { !PythonSdkUtil.isRemote(it) }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // Hidden when no project is open, since actionPerformed does nothing without one.
    e.presentation.isVisible = e.project != null
  }
}
