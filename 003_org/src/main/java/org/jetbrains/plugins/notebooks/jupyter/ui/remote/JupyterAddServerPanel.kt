/*
 * Builds a dialog panel for picking how to reach a Jupyter server: a managed local server started
 * in a chosen working directory, an already running local server found by discovery, or a typed
 * URL. Three radio buttons in one group each set connectionType and enable only their own indented
 * row. Construction order matters: the first init creates the path field and combo box, the panel
 * property lays them out and assigns the radio buttons, and the second init then starts background
 * work that posts results back to the UI thread. One shared animated-icon extension marks the URL
 * field or the combo box editor as busy.
 */
package org.jetbrains.plugins.notebooks.jupyter.ui.remote

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.MutableCollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected
import com.jetbrains.python.sdk.getBasePath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.jupyter.JupyterRemoteBundle.message
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterServerDiscoverer
import java.awt.Component
import java.awt.event.ActionListener
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import javax.swing.ComboBoxEditor

class JupyterAddServerPanel(
  project: Project?,
  module: Module?,
) {
  val managedServerPathField: TextFieldWithBrowseButton

  private lateinit var managedRadioButton: JBRadioButton
  private val discoveredModel: MutableCollectionComboBoxModel<JupyterServerDiscoverer.DiscoveredServer>
  private lateinit var discoveredRadioButton: JBRadioButton
  val discoveredComboBox: ComboBox<JupyterServerDiscoverer.DiscoveredServer>

  private lateinit var urlRadioButton: JBRadioButton
  val jupyterUrlTextField: ExtendableTextField = ExtendableTextField(60)

  /**
   * Bound to the URL field through bindText, so it only changes when the panel applies its
   * bindings, not on every keystroke.
   */
  val jupyterUrl = AtomicReference<String>()
  /**
   * Changed only by the radio buttons' action listeners.
   */
  var connectionType = ConnectionType.MANAGED_LOCAL
  /**
   * Busy state is read from whether the URL field has any extension at all, so the getter also
   * reports true if some other extension gets added to that field.
   */
  var isUrlBusy: Boolean
    get() = jupyterUrlTextField.extensions.isNotEmpty()
    set(value) {
      // The comparison keeps the shared busy extension from being added twice or removed when it
      // is absent.
      if (value != this.isUrlBusy) {
        when {
          value -> {
            jupyterUrlTextField.addExtension(busyExtension)
            jupyterUrlTextField.isEnabled = false
          }
          !value -> {
            jupyterUrlTextField.removeExtension(busyExtension)
            jupyterUrlTextField.isEnabled = true
          }
        }
      }
    }
  /**
   * Backing state for the discovery spinner, set from the UI-thread context in
   * addDiscoveredServersAsync.
   */
  private var isDiscoveredBusy = false
    set(value) {
      when {
        value -> {
          (discoveredComboBox.editor.editorComponent as ExtendableTextField).addExtension(busyExtension)
          discoveredRadioButton.isEnabled = false
        }
        else -> (discoveredComboBox.editor.editorComponent as ExtendableTextField).removeExtension(busyExtension)
      }

      // Making the combo box editable while busy shows the custom editor with the spinner and also
      // switches the renderer to its hostname-and-PID text.
      discoveredComboBox.isEditable = value
      discoveredComboBox.repaint()
      // Applied after the branch above, so whatever happened there, the radio button ends up
      // enabled only when the model already holds servers.
      discoveredRadioButton.isEnabled = !discoveredModel.isEmpty
      field = value
    }

  init {
    // Managed local:
    managedServerPathField = TextFieldWithBrowseButton().apply {
      // Starts with the module base path or the IDE base dir; the second init may overwrite it
      // with a free project directory.
      text = module?.getBasePath() ?: ProjectUtil.getBaseDir()
      addBrowseFolderListener(
        message("Jupyter.remote.managed.working.directory.title"),
        null,
        project,
        FileChooserDescriptorFactory.createSingleFolderDescriptor()
      )
    }

    // Discovered local:
    discoveredModel = MutableCollectionComboBoxModel(mutableListOf())
    discoveredComboBox = ComboBox(discoveredModel).apply {
      renderer = SimpleListCellRenderer.create { label, value, _ ->
        if (value == null) return@create

        // For example, a non-editable row shows the server url, while an editable row with
        // hostname "box" and pid 42 reads "Local server (box), 42".
        when (isEditable) {
          false -> label.text = value.url
          else -> label.text =
            "Local server (${value.serverInfo?.hostname ?: "Unknown"}), ${value.pid ?: "unknown PID"}"
        }
      }

      // The editor only displays text next to the busy icon: getItem returns null and listeners
      // are dropped, so typing never changes the selection.
      editor = object : ComboBoxEditor {
        private val field = ExtendableTextField()
        override fun getEditorComponent(): Component = field
        override fun setItem(value: Any?) {
          field.text = (value as? JupyterServerDiscoverer.DiscoveredServer)?.serverInfo?.hostname ?: value?.toString() ?: ""
        }

        override fun getItem(): Any? = null
        override fun selectAll() = field.selectAll()
        override fun addActionListener(listener: ActionListener) = Unit
        override fun removeActionListener(listener: ActionListener) = Unit
      }
    }
  }

  /**
   * Declared after the first init so the fields it places already exist; the radio buttons are
   * assigned inside this builder before enabledIf reads them.
   */
  val panel: DialogPanel = panel {
    buttonsGroup {
      row {
        managedRadioButton = radioButton(message("Jupyter.remote.add.option.managed.local")).applyToComponent {
          addActionListener { connectionType = ConnectionType.MANAGED_LOCAL }
        }.component
      }
      indent {
        row {
          cell(managedServerPathField)
            .label(message("Jupyter.remote.url.managed.local.directory"), LabelPosition.TOP)
            .align(AlignX.FILL)
        }
      }.enabledIf(managedRadioButton.selected)

      row {
        discoveredRadioButton = radioButton(message("Jupyter.remote.add.option.discovered.local")).applyToComponent {
          addActionListener { connectionType = ConnectionType.DISCOVERED_LOCAL }
        }.component
      }
      indent {
        row {
          cell(discoveredComboBox)
            .label(message("Jupyter.remote.url.discovered.local.combobox"), LabelPosition.TOP)
            .align(AlignX.FILL)
        }
      }.enabledIf(discoveredRadioButton.selected)

      row {
        urlRadioButton = radioButton(message("Jupyter.remote.add.option.url")).applyToComponent {
          addActionListener { connectionType = ConnectionType.URL }
        }.component
      }
      indent {
        row {
          cell(jupyterUrlTextField)
            .label(message("Jupyter.remote.url"), LabelPosition.TOP)
            .align(AlignX.FILL)
            .bindText(jupyterUrl::get, jupyterUrl::set)
        }
      }.enabledIf(urlRadioButton.selected)
    }
  }

  /**
   * Must run after the panel property, because the isDiscoveredBusy setter touches
   * discoveredRadioButton, which is only assigned while the panel is built.
   */
  init {
    // Fetch local servers for the discovered local server option.
    addDiscoveredServersAsync(project, discoveredComboBox, discoveredModel)

    // Suggest a project directory when the module has no base path
    if (module?.getBasePath() == null) findFirstEmptyProjectDirectory()
  }

  private fun findFirstEmptyProjectDirectory() {
    // Searching the disk happens on a pooled thread; the text update goes back through invokeLater
    // with ModalityState.any so it still runs while a modal dialog is open, and it replaces
    // whatever the field holds at that moment.
    ApplicationManager.getApplication().executeOnPooledThread {
      // Find the first non-existent "dsProject" directory in the user's projects home
      val lastSequentProject =
        FileUtil.findSequentNonexistentFile(File(ProjectUtil.getUserHomeProjectDir()), "dsProject", "")

      // Update the project location in the dialog
      invokeLater(ModalityState.any()) { managedServerPathField.text = lastSequentProject.path }
    }
  }

  private fun addDiscoveredServersAsync(
    project: Project?,
    discoveredComboBox: ComboBox<JupyterServerDiscoverer.DiscoveredServer>,
    discoveredModel: MutableCollectionComboBoxModel<JupyterServerDiscoverer.DiscoveredServer>,
  ) {
    // Runs in a coroutine tied to the project's notebook disposable; EDT work uses
    // ModalityState.any so it is not blocked by the dialog.
    NotebookDisposable.forProject(project).launch {
      val modalityState = ModalityState.any()
      val modalityStateContext = Dispatchers.EDT + modalityState.asContextElement()
      withContext(modalityStateContext) {
        isDiscoveredBusy = true
      }

      @Suppress("LocalVariableName")
      var _discoveredServers: List<JupyterServerDiscoverer.DiscoveredServer> = emptyList()
      // If discovery throws, the finally block still posts an update with the empty list, which
      // clears the spinner, and then the exception continues out of the coroutine.
      try {
        _discoveredServers = JupyterServerDiscoverer.getInstance(project!!).discover()
      }
      finally {
        launch(modalityStateContext) {
          discoveredModel.add(_discoveredServers)
          // Preselects the first discovered server so the combo box is never blank when results
          // exist.
          if (!discoveredModel.isEmpty) discoveredComboBox.item = discoveredModel.getElementAt(0)
          isDiscoveredBusy = false
        }
      }
    }
  }

  /**
   * Must be called on the dispatch thread; a call made while the URL field is already busy returns
   * without running the handler, and the finally block clears the busy state even if the handler
   * throws.
   */
  inline fun runWithLoading(handler: () -> Unit) {
    ApplicationManager.getApplication().assertIsDispatchThread()

    if (isUrlBusy) return
    try {
      isUrlBusy = true
      handler()
    }
    finally {
      isUrlBusy = false
    }
  }

  enum class ConnectionType {
    MANAGED_LOCAL,
    DISCOVERED_LOCAL,
    URL,
  }

  companion object {
    /**
     * A single instance is shared so it can be removed by identity from whichever field it was
     * added to.
     */
    private val busyExtension: ExtendableTextComponent.Extension = ExtendableTextComponent.Extension { AnimatedIcon.Default.INSTANCE }
  }
}
