/*
 * Opens the notebook in the current editor in a web browser at its Jupyter server's "/notebooks/"
 * URL. For a remote file, the server comes from saved connection settings matched by the remote
 * path's authority. For a local file, it comes from the file's running session, and update
 * disables the action when neither source applies. In both cases the auth handler turns the built
 * URI into a shareable URL before the browser gets it.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.plugins.notebooks.core.impl.file.getOriginFile
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteVirtualFile
import java.lang.invoke.MethodHandles
import java.net.URI

class JupyterOpenNotebookInBrowserAction : JupyterEditorActionBase() {
  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  override fun update(event: AnActionEvent) {
    val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return
    val jupyterFile = getNotebookFile(event) ?: return

    event.presentation.isEnabled = isRemote(jupyterFile) || JupyterRuntimeService.getInstance(project).getSession(jupyterFile) != null
    super.update(event)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.dataContext.getData(PlatformDataKeys.PROJECT) ?: return
    val jupyterFile = getNotebookFile(e) ?: return

    val uri = if (isRemote(jupyterFile)) {
      val remotePath = (jupyterFile.getOriginFile() as JupyterRemoteVirtualFile).remotePath
      JupyterConnectionParametersSettings
        .getConnectionSettingsForAuthority(remotePath.authority)
        ?.let { connectionSettings ->
          connectionSettings.authHandler.shareableUrl(URI.create(connectionSettings.url).appendNotebookPath(remotePath.jupyterPath))
        }
    }
    else {
      val session = JupyterRuntimeService.getInstance(project).getSession(jupyterFile)
      if (session == null){
        LOG.warn("Can't open a notebook since no session is running")
        return
      }

      val connectionParameters = session.jupyterServer.connectionParameters

      connectionParameters.authHandler.shareableUrl(connectionParameters.uri.appendNotebookPath(session.pathFromRoot))
    }
    // uri is null when no connection settings match the remote authority; then no browser opens
    // and nothing is logged.
    uri?.let {
      BrowserUtil.open(it.toASCIIString())
    }
  }

  private fun URI.appendNotebookPath(suffix: String): URI {
    // Trailing slashes are trimmed so the joined path has a single separator; for example, base
    // path "/lab/" with suffix "dir/a.ipynb" gives "/lab/notebooks/dir/a.ipynb".
    return URIBuilder(this).setPath(this.path.trimEnd('/') + "/notebooks/" + suffix).build()
  }

  private fun isRemote(virtualFile: VirtualFile) = !virtualFile.getOriginFile().isInLocalFileSystem
}
