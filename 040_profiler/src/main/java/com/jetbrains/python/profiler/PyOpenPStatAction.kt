/*
 * Lets the user pick one pstat file and open it as a profiler snapshot. actionPerformed runs the
 * file chooser and stops if there is no project or if an open editor already shows a profiler
 * session whose originalFile is the chosen file. Otherwise it resolves an SDK on a pooled thread
 * and passes that SDK, the project and the file path to openSnapshotInEditor. update shows the
 * action only when the event carries a project.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.sdk.PythonSdkType
import icons.PythonProfilerIcons

class PyOpenPStatAction : AnAction(PythonProfilerIcons.Open_PYHeapSnapshot) {
  override fun actionPerformed(e: AnActionEvent?) {
    if (e == null) return
    val cDescriptorType = FileChooserDescriptorFactory.createSingleFileDescriptor().withTitle("Select PStat file")
    val project = e.project
    // A cancelled chooser yields null and ends the action.
    val pstatFile = FileChooser.chooseFile(cDescriptorType, project, null) ?: return
    val module = e.getData(LangDataKeys.MODULE)
    project ?: return

    // Skip opening when a profiler session for this file is already open
    val fem = FileEditorManager.getInstance(project)
    // Matching on originalFile means running the action again on the same file opens nothing new.
    val destination = fem.openFiles.filter { f -> f is ProfilerSessionVirtualFileImpl
        && pstatFile == f.originalFile
    }
    if (!destination.isEmpty()) return

    // The SDK lookup and the opening run on a pooled thread, not on the thread that invoked the
    // action.
    ApplicationManager.getApplication().executeOnPooledThread {
      val sdk = findPythonSdk(module, project)
      openSnapshotInEditor(sdk, project, pstatFile.path)
    }
  }

  // Prefers a local SDK of the given module, then of any project module, then a local CPython
  private fun findPythonSdk(module: Module?, project: Project): Sdk {
    var sdk = PythonSdkType.findPythonSdk(module)
    if (sdk != null && !PythonSdkType.isRemote(sdk)) return sdk

    val modules = ModuleManager.getInstance(project).modules
    for (m in modules) {
      sdk = PythonSdkType.findPythonSdk(m)
      if (sdk != null && !PythonSdkType.isRemote(sdk)) return sdk
    }

    return PythonSdkType.findLocalCPython(module)
  }

  override fun update(e: AnActionEvent?) {
    e ?: return
    // Only visibility is set here; the enabled state is left as it was.
    e.presentation.isVisible = e.project != null
  }
}
