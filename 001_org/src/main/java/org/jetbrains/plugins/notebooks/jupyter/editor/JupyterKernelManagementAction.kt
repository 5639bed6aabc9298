/*
 * A combo-box toolbar action that shows which kernel a notebook uses and lists kernel specs to
 * pick from in its popup. Both update and the popup builder branch the same way: with no runtime
 * settings they use the kernel specs for the current connection parameters plus the notebook's
 * metadata, otherwise a visitor handles offline, plain-session and managed-server settings
 * separately. Each popup entry is a KernelSpecAction, flagged as current when its spec name equals
 * the active kernel name. The combo-box component is captured when it is created so that
 * showWarning can anchor an error balloon to it.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.JComponent

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped
import org.jetbrains.plugins.notebooks.jupyter.ui.BalloonStyle
import org.jetbrains.plugins.notebooks.jupyter.ui.showBalloon

internal class JupyterKernelManagementAction : ComboBoxAction() {

  /**
   * Assigned only in createCustomComponent; reading it earlier throws
   * UninitializedPropertyAccessException, so showWarning works only after the component has been
   * created.
   */
  private lateinit var createdComponent: JComponent

  /**
   * Returns the superclass component unchanged and keeps a reference to it as a side effect.
   */
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent =
    super.createCustomComponent(presentation, place).also { createdComponent = it }

  fun showWarning(text: String) {
    showBalloon(createdComponent, text, BalloonStyle.ERROR)
  }

  /**
   * The kernel list is built only by the overload below that receives a DataContext.
   */
  override fun createPopupActionGroup(button: JComponent): DefaultActionGroup {
    // just returning empty group
    return DefaultActionGroup()
  }

  /**
   * Returns an empty group when the context has no project, or when the fallback or offline path
   * finds no kernel specs.
   */
  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val project = dataContext.getProject() ?: return DefaultActionGroup()
    val virtualFile = dataContext.getVirtualFile()

    val settings = dataContext.getJupyterNotebookRuntimeSettings()
    if (settings == null) {
      // With no runtime settings yet, the current kernel comes from the notebook metadata; if the
      // file is not a Jupyter file, the metadata name is null and no entry is flagged as current.
      val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile) ?: return DefaultActionGroup()

      val jupyterVirtualFile = dataContext.getJupyterVirtualFile()
      val metadata = jupyterVirtualFile?.notebook?.kernelSpec

      return DefaultActionGroup(kernelSpecs.map { kernelSpec -> createActionForKernelSpec(kernelSpec, metadata?.name, virtualFile) }.toMutableList())
    }

    return settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<DefaultActionGroup> {
      override fun visit(settings: JupyterNotebookOfflineSettings): DefaultActionGroup {
        val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile) ?: return DefaultActionGroup()
        // Offline settings carry their own saved kernel spec, which marks the current entry
        // instead of the notebook metadata.
        val currentKernelName = settings.kernelSpec.name
        return DefaultActionGroup(kernelSpecs.map { kernelSpec -> createActionForKernelSpec(kernelSpec, currentKernelName, virtualFile) }.toMutableList())
      }

      override fun visit(settings: JupyterNotebookSessionSettings): DefaultActionGroup =
        createActionGroupForSession(settings.session)

      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): DefaultActionGroup =
        createActionGroupForSession(settings.session)

      // The group is returned at once, filled from the kernel specs the server already holds, and
      // a refill is then scheduled, so opening the popup does not wait on the server.
      private fun createActionGroupForSession(session: JupyterNotebookSession): DefaultActionGroup {
        val currentKernelName = session.kernelName
        val jupyterServer = session.jupyterServer

        val actionGroup = DefaultActionGroup(getActions(currentKernelName, jupyterServer))
        updateActionGroupAsync(actionGroup, jupyterServer, currentKernelName)
        return actionGroup
      }

      private fun getActions(currentKernelName: String?, jupyterServer: JupyterServer): List<AnAction> =
        jupyterServer.kernelSpecs?.map { createActionForKernelSpec(it, currentKernelName, virtualFile) }?.toMutableList() ?: mutableListOf()

      // Runs on a pooled thread after the group has been returned, so the popup contents can
      // change after it is shown. removeAll comes before addAll so entries are not listed twice.
      private fun updateActionGroupAsync(actionGroup: DefaultActionGroup, jupyterServer: JupyterServer, currentKernelName: String) {
        ApplicationManager.getApplication().executeOnPooledThread {
          actionGroup.removeAll()
          actionGroup.addAll(getActions(currentKernelName, jupyterServer))
        }
      }
    })
  }

  private fun createActionForKernelSpec(
    kernelSpec: JupyterKernelSpec,
    currentKernelName: String?,
    virtualFile: VirtualFile?
  ): AnAction {
    // Plain name equality: with a current name of "python3" and specs named "python3" and "ir",
    // only the first entry is flagged.
    val isKernelspecOfCurrentKernel = currentKernelName == kernelSpec.name
    return KernelSpecAction(isKernelspecOfCurrentKernel, virtualFile, kernelSpec, kernelSpec.displayName)
  }

  /**
   * Sets the combo box text, enabled flag and icon; with no project it returns early and leaves
   * the presentation unchanged.
   */
  override fun update(e: AnActionEvent) {
    val project = e.project ?: return
    val virtualFile = e.getVirtualFile()

    val settings = e.getJupyterNotebookRuntimeSettings()
    if (settings == null) {
      val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile)

      val dataContext = e.dataContext
      val jupyterVirtualFile = dataContext.getJupyterVirtualFile()
      val spec = jupyterVirtualFile?.notebook?.kernelSpec

      // Falls back to the localized "not specified" message when the metadata has no kernel spec.
      e.presentation.text = spec?.displayName ?: JupyterBundle.message("jupyter.kernel.spec.not.specified")
      // Enabled only when at least one kernel spec is reachable; a null or empty list disables the
      // combo box.
      e.presentation.isEnabled = !kernelSpecs.isNullOrEmpty()
      e.presentation.icon = serverNotConnected
    }
    else {
      settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
        override fun visit(settings: JupyterNotebookOfflineSettings) {
          val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile)

          e.presentation.isEnabled = !kernelSpecs.isNullOrEmpty()
          e.presentation.text = settings.kernelSpec.displayName
          e.presentation.icon = serverNotConnected
        }

        override fun visit(settings: JupyterNotebookSessionSettings) {
          updatePresentationUsingSessionParameters(settings.session)
        }

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
          // Only the Started state shows the live kernel icon; Stopped, Starting and Finished show
          // the not-connected icon, though the text still names the session's kernel.
          settings.jupyterServerExecution.state.accept(object : JupyterServerState.Visitor<Unit>{
            override fun visit(stopped: JupyterServerStopped) = updatePresentationUsingNotStartedSessionParameters(settings.session)
            override fun visit(starting: JupyterServerStarting) = updatePresentationUsingNotStartedSessionParameters(settings.session)
            override fun visit(started: JupyterServerStarted) = updatePresentationUsingSessionParameters(settings.session)
            override fun visit(finished: JupyterServerFinished) = updatePresentationUsingNotStartedSessionParameters(settings.session)
          })
        }

        private fun updatePresentationUsingSessionParameters(session: JupyterNotebookSession) {
          // Unlike the fallback and offline branches, session branches are always enabled and
          // visible, whatever kernel specs are available.
          e.presentation.isEnabledAndVisible = true
          e.presentation.text = session.kernelSpec.displayName
          // The icon follows the kernel client's execution state; when that state is null, no icon
          // is set.
          e.presentation.icon = session.kernelClient.executionState?.icon
        }

        private fun updatePresentationUsingNotStartedSessionParameters(session: JupyterNotebookSession) {
          e.presentation.isEnabledAndVisible = true
          e.presentation.text = session.kernelSpec.displayName
          e.presentation.icon = serverNotConnected
        }
      })
    }
  }
}
