/*
 * Drives a notebook editor's toolbar combo box that shows which Jupyter server the file's runtime
 * uses and what clicking it will do. `update` runs on a background thread and looks up the file's
 * module and guessed connection settings. It then picks the label from the kind of runtime
 * settings, using a visitor. `createPopupActionGroup` builds the popup: a configure entry, plus a
 * switch entry that clears the file's runtime when the runtime and module settings disagree.
 * `createCustomComponent` wraps the combo button in a padded panel. A boolean button mode stored
 * on the Presentation hides the dropdown arrow.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.JComponent
import kotlin.math.max
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.configuration.JupyterServerConfigurable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterManagedServerConfigurationProvider
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

class JupyterServerChooserAction(private val editor: Editor) : ComboBoxAction() {
  override fun update(e: AnActionEvent) {
    // Without a project the presentation is left exactly as it was.
    val project = e.project ?: return
    val settings = getJupyterNotebookRuntimeSettings(e)
    val virtualFile = getVirtualFile(e)
    // The module is null both when the event carries no file and when the file lies outside every
    // module of the project.
    val module = virtualFile?.let { ModuleUtilCore.findModuleForFile(it, project) }
    val connectionSettings = module?.let { JupyterConnectionParametersSettings.getInstance(it.project).guessConnectionSettings(project, virtualFile) }

    // This test must come before the check below, because connectionSettings is always null when
    // module is null.
    if (module == null) {
      e.presentation.text = JupyterBundle.message("jupyter.file.outside.module")
      e.presentation.isEnabled = false
      return
    }

    // Throws IllegalStateException if guessConnectionSettings yields null for a file that does
    // belong to a module.
    check(connectionSettings != null)

    // A managed configuration from the event's data context takes precedence; otherwise the
    // module's provider supplies one.
    val managedServerConfiguration = getJupyterManagedServerConfiguration(e)
                                     ?: JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(module)

    // With no runtime settings, the guessed settings are compared with themselves, so a configured
    // server shows its bare URI and never the retained message.
    if (settings == null) {
      e.presentation.text = getConnectionPresentationText(managedServerConfiguration, connectionSettings, connectionSettings)
      setButtonMode(e.presentation, false)
      return
    }

    // Button mode is reset to false on every update that reaches here, which keeps the dropdown
    // arrow visible.
    setButtonMode(e.presentation, false)
    // A managed session reports its own live execution, while the other two kinds describe their
    // stored connection settings against the guessed ones.
    return settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
        e.presentation.text = getJupyterServerExecutionStatusText(settings.jupyterServerExecution, connectionSettings)
      }

      override fun visit(settings: JupyterNotebookSessionSettings) {
        e.presentation.text = getConnectionPresentationText(managedServerConfiguration, settings.connectionSettings, connectionSettings)
      }

      override fun visit(settings: JupyterNotebookOfflineSettings) {
        e.presentation.text = getConnectionPresentationText(managedServerConfiguration, settings.connectionSettings, connectionSettings)
      }
    })
  }

  /**
   * Declares that the platform calls `update` on a background thread rather than the event
   * dispatch thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  @NlsSafe
  fun getConnectionPresentationText(
    managedServerConfiguration: JupyterManagedServerConfiguration,
    notebookConnectionParameters: JupyterModuleConnectionSettings,
    activeConnectionParameters: JupyterModuleConnectionSettings,
  ): String {
    // Being an expression without else, this when must cover every subtype of
    // JupyterModuleConnectionSettings, so these two branches are all of them.
    return when (notebookConnectionParameters) {
      is ManagedServerJupyterModuleConnectionSettings -> {
        val project = managedServerConfiguration.module.project
        // The execution may be null when the managed server has never been started; the status
        // text then reads as auto-start.
        val currentExecution = JupyterServerService.getInstance(project).getCurrentExecution(managedServerConfiguration)
        getJupyterServerExecutionStatusText(currentExecution, activeConnectionParameters)
      }
      is ConfiguredServerJupyterModuleConnectionSettings -> if (notebookConnectionParameters == activeConnectionParameters) {
        notebookConnectionParameters.uri.toASCIIString()
      }
      else {
        JupyterBundle.message("Jupyter.configured.server.retained", notebookConnectionParameters.uri.toASCIIString())
      }
    }
  }

  override fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup {
    val currentProject = editor.project
    val virtualFile = editor.virtualFile
    // An editor lacking a project or file is logged as an error, and an empty popup is returned
    // instead of throwing.
    if (currentProject == null || virtualFile == null) {
      LOG.error("Illegal state: project=$currentProject, virtual file=$virtualFile")
      return DefaultActionGroup()
    }

    val configureServerText = JupyterBundle.message("Jupyter.server.configure")
    // The configure entry always comes first, so the popup is never empty in the normal path.
    val actionList = mutableListOf<AnAction>(object : AnAction(configureServerText) {
      override fun actionPerformed(e: AnActionEvent) {
        ShowSettingsUtil.getInstance().showSettingsDialog(currentProject, JupyterServerConfigurable::class.java)
      }
    })

    val currentModule = ModuleUtilCore.findModuleForFile(virtualFile, currentProject)
    // Falls back to the default parameters both when the file has no module and when the module
    // has nothing stored.
    val moduleConnectionParameters =
      if (currentModule != null) {
        JupyterConnectionParametersSettings.getInstance(currentModule.project).getConnectionParametersForModule(currentModule)
        ?: JupyterConnectionParametersSettings.defaultConnectionParameters
      }
      else {
        JupyterConnectionParametersSettings.defaultConnectionParameters
      }

    val jupyterRuntimeService = JupyterRuntimeService.getInstance(currentProject)
    val runtime = jupyterRuntimeService.getRuntime(virtualFile)
    // The separator and switch entry appear only when a runtime already exists for the file and
    // its settings disagree with the module's.
    if (runtime != null && shouldShowSwitchAction(runtime.connectionSettings, moduleConnectionParameters)) {
      actionList += Separator.getInstance()
      val switchActionText = when (moduleConnectionParameters) {
        is ManagedServerJupyterModuleConnectionSettings -> JupyterBundle.message("Jupyter.switch.to.current.managed.server")
        is ConfiguredServerJupyterModuleConnectionSettings -> JupyterBundle.message("Jupyter.switch.to.current.configured.server", moduleConnectionParameters.uri.toASCIIString())
      }
      actionList += object : AnAction(switchActionText) {
        override fun actionPerformed(e: AnActionEvent) {
          // Switching only clears the file's runtime here; no new connection is opened by this
          // action.
          jupyterRuntimeService.clearRuntime(virtualFile)
        }
      }
    }
    return DefaultActionGroup(actionList)
  }

  // No switch is offered when both settings point to the managed server.
  private fun shouldShowSwitchAction(currentSettings: JupyterModuleConnectionSettings,
                                     moduleSettings: JupyterModuleConnectionSettings): Boolean {
    return if (listOf(currentSettings, moduleSettings).all { it is ManagedServerJupyterModuleConnectionSettings }) {
      false
    }
    else {
      moduleSettings != currentSettings
    }
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    val button = object : ComboBoxButton(presentation) {
      override fun getPreferredSize(): Dimension {
        val d = super.getPreferredSize()
        // Enforces a minimum width of 75 pixels, scaled for the screen, so short labels don't
        // shrink the button.
        d.width = max(d.width, JBUI.scale(75))
        return d
      }

      // When the button shows the configure text, clicking it opens the server settings instead of the popup.
      override fun fireActionPerformed(event: ActionEvent) {
        // Matches the displayed text against the localized configure message. The settings dialog
        // opens for the project guessed from this component, and the popup is bypassed.
        if (text == JupyterBundle.message("Jupyter.server.configure")) {
          ShowSettingsUtil.getInstance().showSettingsDialog(ProjectUtil.guessCurrentProject(this), JupyterServerConfigurable::class.java);
        }
        else {
          super.fireActionPerformed(event);
        }
      }

      // In button mode the arrow is hidden, since the control then acts as a plain button.
      override fun isArrowVisible(presentation: Presentation): Boolean {
        return !getButtonMode(presentation)
      }
    }
    val panel = NonOpaquePanel(BorderLayout())
    // The default macOS theme gets 2 pixels of horizontal padding; other themes get 5 on the left
    // and 4 on the right.
    val border = if (UIUtil.isUnderDefaultMacTheme()) {
      JBUI.Borders.empty(0, 2)
    }
    else {
      JBUI.Borders.empty(0, 5, 0, 4)
    }
    panel.border = border
    panel.add(button)

    return panel
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterServerChooserAction::class.java)
    /**
     * Stores the button mode as a client property on the Presentation, so `update` and the button
     * component share it without holding references to each other.
     */
    private val BUTTON_MODE = Key.create<Boolean>("ButtonMode")

    /**
     * An unset property counts as false, which is also what the null-safe comparison with true
     * yields.
     */
    fun getButtonMode(presentation: Presentation): Boolean = presentation.getClientProperty(BUTTON_MODE) == true
    private fun setButtonMode(presentation: Presentation, value: Boolean) = presentation.putClientProperty(BUTTON_MODE, value)

    @Nls
    fun getJupyterServerExecutionStatusText(
      execution: JupyterServerExecution?,
      activeConnectionParameters: JupyterModuleConnectionSettings
    ): String {
      // A missing execution is treated like a stopped or finished one, meaning the server will be
      // started automatically.
      return when (val state = execution?.state) {
        is JupyterServerStopped, is JupyterServerFinished, null -> JupyterBundle.message("Jupyter.managed.server.auto.start")
        is JupyterServerStarting -> JupyterBundle.message("Jupyter.managed.server.starting")
        is JupyterServerStarted -> {
          val parameters = state.connectionParameters
          // Unstarted-managed and unmanaged servers show their location URI, while a started
          // managed server shows its presentable name.
          val urlString = when (parameters.ownership) {
            is JupyterConnectionParameters.Ownership.NotStartedManaged, is JupyterConnectionParameters.Ownership.Unmanaged ->
              parameters.location.uri.toASCIIString()
            is JupyterConnectionParameters.Ownership.StartedManaged -> parameters.ownership.presentableName
          }
          // The retained variant is used when the module's active setting is no longer the managed
          // server but the notebook still runs on it.
          if (activeConnectionParameters is ManagedServerJupyterModuleConnectionSettings) {
            JupyterBundle.message("Jupyter.managed.server.running", urlString)
          }
          else {
            JupyterBundle.message("Jupyter.managed.server.running.retained", urlString)
          }
        }
      }
    }
  }
}
