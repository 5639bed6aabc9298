/*
 * Provides the notebook toolbar combo box that shows which Jupyter server a notebook uses and
 * offers a popup to open server settings or switch servers. `update` gets the notebook's runtime
 * settings and the connection parameters guessed for the file, then builds the label. A managed
 * server's label comes from its execution state; a configured server shows its URL, with a
 * "retained" wording when it differs from the active parameters. `createPopupActionGroup` always
 * offers the settings action, and adds a switch action only when the runtime's parameters differ
 * from the module's. `createCustomComponent` wraps a `ComboBoxButton` whose dropdown arrow depends
 * on a button-mode flag stored on the presentation.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.actionSystem.ex.ComboBoxAction.ComboBoxButton
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.FileIndexFacade
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import icons.PythonJupyterIcons
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle.message
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.configuration.JupyterServerConfigurable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

class JupyterServerChooserAction : ComboBoxAction() {

  companion object {

    private val LOG = Logger.getInstance(JupyterServerChooserAction::class.java)

    /**
     * Client-property key on the Presentation, read by `isArrowVisible`; `update` sets it to false
     * on both settings paths but not on the early return for a file with no module.
     */
    private val BUTTON_MODE = Key.create<Boolean>("ButtonMode")

    /**
     * Comparing with `true` makes an absent property read as false.
     */
    private fun Presentation.getButtonMode() = getClientProperty(BUTTON_MODE) == true

    private fun Presentation.setButtonMode(value: Boolean) {
      putClientProperty(BUTTON_MODE, value)
    }

    /**
     * Stopped, finished, a null execution and a null state all give the auto-start text. Started
     * gives the URL, in the "retained" wording only when the active parameters are explicitly
     * non-managed; a null `activeConnectionParameters` yields the plain running text.
     */
    private fun getJupyterServerExecutionStatusText(
      execution: JupyterServerExecution?,
      activeConnectionParameters: JupyterConnectionParameters?
    ): String =
      execution?.state?.accept(object : JupyterServerState.Visitor<String> {
        override fun visit(state: JupyterServerStopped): String = message("Jupyter.managed.server.auto.start")
        override fun visit(state: JupyterServerStarting): String = message("Jupyter.managed.server.starting")
        override fun visit(state: JupyterServerStarted): String =
          state.connectionParameters.urlString.let { urlString ->
            if (activeConnectionParameters?.managed == false) {
              message("Jupyter.managed.server.running.retained", urlString)
            }
            else {
              message("Jupyter.managed.server.running", urlString)
            }
          }
        override fun visit(state: JupyterServerFinished): String = message("Jupyter.managed.server.auto.start")
      }) ?: message("Jupyter.managed.server.auto.start")

  }

  override fun update(e: AnActionEvent) {
    val project = e.project ?: return

    val settings = getJupyterNotebookRuntimeSettings(e)
    val file = getVirtualFile(e)
    // A null file or one with no module disables the action and returns before any label or button
    // mode is set.
    val module = file?.let { ModuleUtilCore.findModuleForFile(it, project) } ?: run {
      e.presentation.text = "Jupyter file is outside of the module"
      e.presentation.isEnabled = false
      return
    }

    val connectionParameters =
      JupyterConnectionParametersSettings.guessConnectionParameters(
        project,
        file,
      )

    // With no runtime settings, the guessed parameters are compared with themselves, so a
    // configured server's URL is shown without the "retained" wording.
    if (settings == null) {
      e.presentation.text = getConnectionPresentationText(module, connectionParameters, connectionParameters)
      e.presentation.icon = PythonJupyterIcons.StatusBarJupyter
      e.presentation.setButtonMode(false)
    }
    else {
      e.presentation.setButtonMode(false)
      settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
        override fun visit(settings: JupyterNotebookOfflineSettings) {
          e.presentation.text = getConnectionPresentationText(module, settings.connectionParameters, connectionParameters)
        }

        override fun visit(settings: JupyterNotebookSessionSettings) {
          val notebookConnectionParameters = settings.session.jupyterServer.client.connectionParameters
          e.presentation.text = getConnectionPresentationText(module, notebookConnectionParameters, connectionParameters)
        }

        // A managed session reports its own execution, not the module's current one that
        // `getConnectionPresentationText` looks up.
        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
          e.presentation.text = getJupyterServerExecutionStatusText(settings.jupyterServerExecution, connectionParameters)
        }
      })
    }
  }

  /**
   * Example: the notebook is non-managed at one URL and the active parameters point to another
   * URL, so the result is the "configured server retained" text with the notebook's URL. If both
   * are non-managed with the same URL, the bare URL is returned.
   */
  private fun getConnectionPresentationText(
    module: Module,
    notebookConnectionParameters: JupyterConnectionParameters,
    activeConnectionParameters: JupyterConnectionParameters?,
  ) = if (notebookConnectionParameters.managed) {
    val jupyterServerService = JupyterServerService.getInstance(module.project)

    getJupyterServerExecutionStatusText(jupyterServerService.getCurrentExecution(module), activeConnectionParameters)
  }
  else {
    if (areSameConnectionParameters(notebookConnectionParameters, activeConnectionParameters)) {
      notebookConnectionParameters.urlString
    }
    else {
      message("Jupyter.configured.server.retained", notebookConnectionParameters.urlString)
    }
  }

  /**
   * Only the overload that takes a `DataContext` is expected to build the popup; this one fails
   * with `error` if called.
   */
  override fun createPopupActionGroup(button: JComponent): DefaultActionGroup = error("Should not be called")

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val project = dataContext.getProject()
    val virtualFile = dataContext.getVirtualFile()
    // Without a project or file no menu can be built, so this is logged as an error and an empty
    // group is returned.
    if (project == null || virtualFile == null) {
      LOG.error("Illegal state: project=$project, virtual file=$virtualFile")
      return DefaultActionGroup()
    }
    val actionList = mutableListOf<AnAction>(object : AnAction(message("Jupyter.server.configure")) {
      override fun actionPerformed(e: AnActionEvent) {
        ShowSettingsUtil.getInstance().showSettingsDialog(project, JupyterServerConfigurable::class.java)
      }
    })
    // When the file belongs to no module, the default connection parameters are what the runtime
    // is compared against.
    val module = FileIndexFacade.getInstance(project).getModuleForFile(virtualFile)
    val moduleConnectionParameters =
      module?.let { JupyterConnectionParametersSettings.getConnectionParametersForModule(it) }
      ?: JupyterConnectionParametersSettings.getDefaultConnectionParameters()

    val jupyterRuntimeService = JupyterRuntimeService.getInstance(project)
    // With no runtime for the file, the popup holds only the configure action.
    jupyterRuntimeService.getRuntime(virtualFile)?.let { runtime ->
      val notebookConnectionParameters = runtime.accept(object : JupyterNotebookRuntimeSettings.Visitor<JupyterConnectionParameters> {
        override fun visit(settings: JupyterNotebookOfflineSettings) = settings.connectionParameters

        override fun visit(settings: JupyterNotebookSessionSettings) =
          settings.session.jupyterServer.client.connectionParameters

        // A managed session maps to fresh managed parameters, so it matches whenever the module's
        // parameters are managed, whatever its URL.
        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) =
          JupyterConnectionParameters(managed = true)
      })
      // The switch action only appears when the runtime and the module disagree; the separator
      // sets it apart from the configure action.
      if (!areSameConnectionParameters(moduleConnectionParameters, notebookConnectionParameters)) {
        actionList.add(Separator.getInstance())
        val switchActionText = if (moduleConnectionParameters.managed) {
          message("Jupyter.switch.to.current.managed.server")
        }
        else {
          message("Jupyter.switch.to.current.configured.server", moduleConnectionParameters.urlString)
        }
        actionList.add(
          object : AnAction(switchActionText, switchActionText, null) {
            override fun actionPerformed(e: AnActionEvent) {
              // The action only resets this file's runtime through the service; it does not choose
              // the next server itself.
              jupyterRuntimeService.resetRuntime(virtualFile)
            }
          }
        )
      }
    }
    return DefaultActionGroup(actionList)
  }

  /**
   * Two managed sides match regardless of URL, and a managed notebook never matches null active
   * parameters. A non-managed notebook is matched on its URL string alone.
   */
  private fun areSameConnectionParameters(
    notebookConnectionParameters: JupyterConnectionParameters,
    activeConnectionParameters: JupyterConnectionParameters?
  ) = if (notebookConnectionParameters.managed) {
    activeConnectionParameters?.managed == true
  }
  else {
    notebookConnectionParameters.urlString == activeConnectionParameters?.urlString
  }

  override fun createCustomComponent(presentation: Presentation): JComponent {
    val button = object : ComboBoxButton(this, presentation) {

      override fun getPreferredSize(): Dimension {
        val d = super.getPreferredSize()
        // Keeps the button at least 75 scaled pixels wide, so short labels do not shrink it.
        d.width = Math.max(d.width, JBUI.scale(75))
        return d
      }

      // A button showing the "configure" text opens the server settings instead of the popup
      override fun fireActionPerformed(event: ActionEvent) {
        // The decision uses the button's current text: only an exact match with the configure
        // message opens the settings dialog instead of the popup.
        if (text == message("Jupyter.server.configure")) {
          ShowSettingsUtil.getInstance().showSettingsDialog(ProjectUtil.guessCurrentProject(this), JupyterServerConfigurable::class.java)
        }
        else {
          super.fireActionPerformed(event)
        }
      }

      // In button mode the dropdown arrow is hidden.
      override fun isArrowVisible(presentation: Presentation): Boolean = !presentation.getButtonMode()
    }
    val result = NonOpaquePanel(BorderLayout())
    // The horizontal padding is smaller under the default Mac theme and asymmetric otherwise.
    result.border = if (UIUtil.isUnderDefaultMacTheme()) JBUI.Borders.empty(0, 2) else JBUI.Borders.empty(0, 5, 0, 4)
    result.add(button)
    return result
  }

}
