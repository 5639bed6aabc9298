/*
 * Decides when remote Jupyter debugging applies to a notebook and hands out the shared
 * JupyterRemoteDebugRunner.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.PythonSdkUtil
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.core.impl.file.getOriginFile
import org.jetbrains.plugins.notebooks.jupyter.debugger.common.JupyterDebugRunnerProvider
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteVirtualFile

class PythonJupyterRemoteDebugRunner : JupyterDebugRunnerProvider {
  /**
   * Needs a remote origin file or a remote SDK, and in both cases the Python dialect. A local
   * notebook with a remote SDK in JupyterPyDialect passes, while a remote file in another language
   * fails.
   */
  override fun isSuitable(sdk: Sdk?, virtualFile: BackedNotebookVirtualFile): Boolean =
    (getOriginFile(virtualFile) as? JupyterRemoteVirtualFile != null || PythonSdkUtil.isRemote(sdk)) &&
    getNotebook(virtualFile).language == JupyterPyDialect

  override fun getDebugRunner(project: Project, virtualFile: BackedNotebookVirtualFile): JupyterRemoteDebugRunner {
    return JupyterRemoteDebugRunner.getInstance()
  }
}
