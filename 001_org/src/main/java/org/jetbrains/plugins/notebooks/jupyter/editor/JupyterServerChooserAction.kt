/*
 * Shows, in a combo-box toolbar action, which Jupyter server the current notebook file is
 * connected to, and offers a popup to open server settings or to switch the notebook's runtime to
 * the module's current connection. update builds the label by comparing the notebook's runtime
 * settings (offline, session or managed-server session) with the connection settings guessed for
 * the file's module. createPopupActionGroup builds the menu from the JupyterRuntimeService entry
 * for the file. createCustomComponent wraps a ComboBoxButton that reads a "button mode" flag kept
 * as a client property on the shared Presentation; update only ever sets that flag to false, so
 * the dropdown arrow stays visible.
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
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Key
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent

import javax.swing.JComponent

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.configuration.JupyterServerConfigurable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService

class JupyterServerChooserAction : ComboBoxAction() {

  override fun update(e: AnActionEvent) {
    val project = e.project ?: return
    val settings = e.getJupyterNotebookRuntimeSettings()
    val virtualFile = e.virtualFile
    // A module can only be looked up when the event carries a file; without one the action is
    // disabled below.
    val module = virtualFile?.let { ModuleUtilCore.findModuleForFile(it, project) }
    // Guessing runs only when a module was found, so a null here means there was no module.
    val guessedModuleConnectionSettings = module?.let { JupyterConnectionParametersSettings.guessConnectionSettings(project, virtualFile) }

    if (module == null) {
      e.presentation.text = JupyterBundle.message("jupyter.file.outside.module")
      e.presentation.isEnabled = false
      return
    }

    // Smart-casts the guessed settings to non-null for the code below, and throws
    // IllegalStateException if the guess still came back null.
    check(guessedModuleConnectionSettings != null)

    // With no runtime settings attached, the guessed settings are compared with themselves, so a
    // configured server shows its bare URL rather than the "retained" message.
    if (settings == null) {
      e.presentation.text = getConnectionPresentationText(module, guessedModuleConnectionSettings, guessedModuleConnectionSettings)
      setButtonMode(e.presentation, false)
      return
    }

    setButtonMode(e.presentation, false)

    // The visitor picks the label by the kind of runtime settings the notebook holds.
    settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      override fun visit(settings: JupyterNotebookOfflineSettings) {
        e.presentation.text = getConnectionPresentationText(module, settings.connectionSettings, guessedModuleConnectionSettings)
      }

      override fun visit(settings: JupyterNotebookSessionSettings) {
        e.presentation.text = getConnectionPresentationText(module, settings.connectionSettings, guessedModuleConnectionSettings)
      }

      // A managed-server session reports the state of its own execution, not the module's current
      // execution.
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
        e.presentation.text = getJupyterServerExecutionStatusText(
          settings.jupyterServerExecution,
          guessedModuleConnectionSettings
        )
      }
    })
  }

  /**
   * For a managed server the label is the status of the module's current execution. For a
   * configured server it is the bare URL when it equals the active parameters, or the "retained"
   * message wrapping that URL when it differs.
   */
  private fun getConnectionPresentationText(module: Module,
                                            notebookConnectionParameters: JupyterModuleConnectionSettings,
                                            activeConnectionParameters: JupyterModuleConnectionSettings): String {
    // This when is used as a value and has no else branch, so it compiles only while these two are
    // the only subtypes.
    val presentationText = when (notebookConnectionParameters) {
      is ManagedServerJupyterModuleConnectionSettings ->
        getJupyterServerExecutionStatusText(
          JupyterServerService.getInstance(module.project).getCurrentExecution(module),
          activeConnectionParameters
        )
      is ConfiguredServerJupyterModuleConnectionSettings ->
        if (notebookConnectionParameters == activeConnectionParameters)
          notebookConnectionParameters.url
        else
          JupyterBundle.message("Jupyter.configured.server.retained", notebookConnectionParameters.url)
    }
    return presentationText
  }

  /**
   * Only the DataContext overload below builds the menu; this overload throws if it is called.
   */
  override fun createPopupActionGroup(button: JComponent): DefaultActionGroup {
    throw IllegalStateException("Should not be called")
  }

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val project = dataContext.getProject()
    val virtualFile = dataContext.getVirtualFile()
    // Without a project and a file no menu can be built, so the error is logged and an empty group
    // is returned.
    if (project == null || virtualFile == null) {
      LOG.error("Illegal state: project=$project, virtual file=$virtualFile")
      return DefaultActionGroup()
    }

    val actionList = mutableListOf<AnAction>()
    actionList += ConfigureServerAction(project, JupyterBundle.message("Jupyter.server.configure"))

    val module = ModuleUtilCore.findModuleForFile(virtualFile, project)
    // Files outside any module fall back to the default connection parameters.
    val moduleConnectionParameters = module
                                       ?.let(JupyterConnectionParametersSettings::getConnectionParametersForModule)
                                       ?: JupyterConnectionParametersSettings.getDefaultConnectionParameters()

    val jupyterRuntimeService = JupyterRuntimeService.getInstance(project)
    val runtime = jupyterRuntimeService.getRuntime(virtualFile)
    // The switch entry appears only when the file already has a runtime whose settings differ from
    // the module's, as decided by shouldShowSwitchAction.
    if (runtime != null && shouldShowSwitchAction(runtime.connectionSettings, moduleConnectionParameters)) {
      actionList += Separator.getInstance()
      val switchActionText = when (moduleConnectionParameters) {
        is ManagedServerJupyterModuleConnectionSettings -> JupyterBundle.message("Jupyter.switch.to.current.managed.server")
        is ConfiguredServerJupyterModuleConnectionSettings -> JupyterBundle.message("Jupyter.switch.to.current.configured.server",
                                                                                    moduleConnectionParameters.url)
      }
      // The same message is passed for both string arguments.
      actionList += SwitchServerAction(jupyterRuntimeService,
                                       virtualFile,
                                       switchActionText,
                                       switchActionText)
    }
    return DefaultActionGroup(actionList)
  }

  /**
   * Returns false when both sides are managed servers, whatever else they hold. Otherwise it
   * returns true only when they differ. For example, two configured settings with equal values
   * give false, and a configured runtime against managed module settings gives true.
   */
  private fun shouldShowSwitchAction(currentSettings: JupyterModuleConnectionSettings,
                                     moduleSettings: JupyterModuleConnectionSettings): Boolean {
    if (listOf(currentSettings, moduleSettings).all { it is ManagedServerJupyterModuleConnectionSettings }) return false
    return moduleSettings != currentSettings
  }

  override fun createCustomComponent(presentation: Presentation): JComponent {
    val button = object : ComboBoxButton(this, presentation) {
      override fun getPreferredSize(): Dimension {
        val d = super.getPreferredSize()
        // Keeps the button at least 75 scaled pixels wide, even for a short label.
        d.width = d.width.coerceAtLeast(JBUI.scale(75))
        return d
      }

      override fun fireActionPerformed(event: ActionEvent) {
        // When the label equals the configure message, a click opens the server settings dialog
        // directly instead of the popup. The project is guessed because no action event is
        // available here.
        if (text == JupyterBundle.message("Jupyter.server.configure")) {
          ShowSettingsUtil.getInstance().showSettingsDialog(ProjectUtil.guessCurrentProject(this), JupyterServerConfigurable::class.java)
        }
        else {
          super.fireActionPerformed(event)
        }
      }

      override fun isArrowVisible(presentation: Presentation): Boolean {
        return !buttonMode(presentation)
      }
    }

    val layout = NonOpaquePanel(BorderLayout())
    // The default Mac theme gets a narrower horizontal border.
    layout.border = if (UIUtil.isUnderDefaultMacTheme()) JBUI.Borders.empty(0, 2) else JBUI.Borders.empty(0, 5, 0, 4)
    layout.add(button)
    return layout
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterServerChooserAction::class.java)

    /**
     * Stored on the Presentation so that update and the button's isArrowVisible share the same
     * flag.
     */
    private val BUTTON_MODE = Key.create<Boolean>("ButtonMode")

    private fun buttonMode(presentation: Presentation): Boolean = presentation.getClientProperty(BUTTON_MODE) == true

    private fun setButtonMode(presentation: Presentation, value: Boolean) = presentation.putClientProperty(BUTTON_MODE, value)

    private fun getJupyterServerExecutionStatusText(execution: JupyterServerExecution?, activeConnectionParameters: JupyterModuleConnectionSettings?): String {
      // A missing execution or a missing state falls back to the auto-start message.
      return execution?.state?.accept(JupyterServerStateStatusVisitor(activeConnectionParameters)) ?: JupyterBundle.message("Jupyter.managed.server.auto.start")
    }

  }
}
