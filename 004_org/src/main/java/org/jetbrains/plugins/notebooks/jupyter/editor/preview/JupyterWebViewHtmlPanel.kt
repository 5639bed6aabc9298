package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.impl.AppEditorFontOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.ui.UIUtil
import java.lang.invoke.MethodHandles
import javax.swing.JComponent
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.buildCommMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.JupyterPreviewJCefView
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.server.ui.createJupyterNotification
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

/**
 * Preview panel rendering a .ipynb notebook in a JCEF view.
 *
 * The class implements JupyterFrontEndForKernelApi to relay messages
 * between the notebook preview and the Jupyter kernel.
 *
 * @param project The current IntelliJ project
 * @param notebookFile The notebook file being previewed
 * @param mode The current preview mode
 */
class JupyterWebViewHtmlPanel<M : JupyterPreviewPanelMode>(
    val project: Project,
    val notebookFile: NotebookVirtualFile,
    override val mode: M
) : JupyterFrontEndForKernelApi, Disposable, JupyterPreviewHtmlPanelController, JupyterOneCellViewApi {

    companion object {
        val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

        /**
         * Base font size used as reference for scaling calculations.
         * All font scaling is relative to this base size.
         */
        private const val BASE_FONT_SIZE = 12.0
    }

    /**
     * True once [onUIInitialized] has been called.
     * Commands received before UI initialization are queued until this becomes true.
     */
    @Transient
    private var uiInitialized = false

    /**
     * Queue of commands received before the UI was initialized.
     * These commands are executed in order once [uiInitialized] becomes true.
     */
    private val commandsToExecuteAfterInit: ArrayList<() -> Unit> = ArrayList()

    /**
     * The view is created during construction and receives this panel before the init block runs.
     */
    val view: JupyterPreviewHtmlPanelView = JupyterPreviewJCefView(this)
    val jComponent: JComponent get() = view.getComponent()


    /**
     * Creates a callback for a specific cell's execution.
     *
     * This callback is passed to the Jupyter plugin's execution manager when sending
     * messages to the kernel for a specific cell.
     *
     * @param cellIndex The index of the cell to create a callback for
     * @return JupyterCellExecutionCallback, or null if cell not found
     */
    private val createCellCallback: (Int) -> JupyterCellExecutionCallback? = { cellIndex ->
        ReadAction.compute<JupyterCellExecutionCallback?, Exception>() {
            // Cells are looked up inside a read action; an out-of-range index gives null instead
            // of throwing.
            val cells = getCells(project, notebookFile)
            cells?.getOrNull(cellIndex)?.let {
                JupyterCellExecutionManager.getInstance(project).createCellExecutionCallback(it)
            }
        }
    }

    /**
     * Called by the view when it's fully initialized and ready.
     *
     * Notifies the mode, applies the font scale, subscribes to settings and color scheme
     * changes, and runs the queued commands.
     */
    override fun onUIInitialized() {
        // The mode is notified before queued commands run, so those commands see an initialized
        // mode.
        mode.onUiInitialised(view, notebookFile)

        // Apply the configured font scale
        ApplicationManager.getApplication().invokeLater { setScale(JupyterSettings.getInstance()) }

        // Both message bus connections are tied to this panel, so the listeners are detached when
        // the panel is disposed.
        ApplicationManager.getApplication().messageBus.connect(this@JupyterWebViewHtmlPanel).subscribe(
            JUPYTER_SETTINGS_TOPIC,
            object : JupyterSettingsChangeListener {
                override fun settingsChanged(
                    before: JupyterSettings,
                    after: JupyterSettings
                ) {
                    ApplicationManager.getApplication().invokeLater {
                        view.onSettingsChanged(after)
                        DaemonCodeAnalyzer.getInstance(project).restart()
                        // Other settings changes only refresh the view and restart highlighting;
                        // the scale is recomputed only when a font-size setting changed.
                        if (before.useEditorFontSize != after.useEditorFontSize || before.previewFontSize != after.previewFontSize) {
                            setScale(JupyterSettings.getInstance())
                        }
                    }
                }
            }
        )

        ApplicationManager.getApplication().messageBus.connect(this).subscribe(
            EditorColorsManager.TOPIC,
            object : EditorColorsListener {
                override fun globalSchemeChange(scheme: EditorColorsScheme?) {
                    ApplicationManager.getApplication().invokeLater {
                        view.onSettingsChanged(JupyterSettings.getInstance())
                        // A scheme change can change the editor font size, which only affects the
                        // preview when it follows the editor font.
                        if (JupyterSettings.getInstance().useEditorFontSize) {
                            setScale(JupyterSettings.getInstance())
                        }
                    }
                }
            }
        )

        // Mark UI as initialized and execute any queued commands
        uiInitialized = true
        // Draining happens under the same lock runCommand uses for appending, so the list is never
        // modified mid-iteration; commands run in arrival order, and the list stays empty
        // afterwards because uiInitialized never goes back to false.
        synchronized(commandsToExecuteAfterInit) {
            commandsToExecuteAfterInit.forEach { it() }
            commandsToExecuteAfterInit.clear()
        }
    }

    /**
     * Sends a Jupyter message to the view's front end, if the kernel is connected to the view.
     *
     * @param message The message to send
     */
    override fun sendMessageToFrontEnd(message: JupyterMessage) {
        // Messages are dropped, not queued, while the kernel isn't connected to the view.
        if (mode.kernelConnectedToView) {
            runCommand {
                view.sendMessageToFrontEnd(message)
            }
        }
    }

    /**
     * Sets the data for a single cell to display in the preview.
     *
     * @param cellData JSON representation of the cell data
     */
    override fun setOneCell(cellData: JsonNode) {
        runCommand {
            view.setOneCell(cellData)
        }
    }

    /**
     * Executes a command, either immediately if UI is ready, or queued for later.
     *
     * This ensures that commands don't get lost if they arrive
     * while the UI is still initializing.
     */
    private fun runCommand(command: () -> Unit) {
        // Once the UI is up, a command runs immediately on the caller's thread; before that it is
        // deferred rather than dropped.
        if (uiInitialized) {
            command()
        } else {
            synchronized(commandsToExecuteAfterInit) {
                commandsToExecuteAfterInit.add(command)
            }
        }
    }

    /**
     * Checks if the notebook's origin file is trusted by the Jupyter plugin's trust manager.
     *
     * @return true if the notebook is trusted, false otherwise
     */
    override fun isNotebookTrusted(): Boolean {
        val trustManager = JupyterTrustManager.getTrustManager(project)
        val fileView = trustManager.asFileSpecificView(notebookFile.originFile.path)
        // A file with no file-specific trust view counts as untrusted.
        return fileView?.trusted ?: false
    }

    /**
     * Returns the parsed notebook data structure.
     */
    override fun getNotebook(): JupyterNotebook {
        return notebookFile.notebook
    }

    /**
     * Prints a message to the JavaScript output console, if it is enabled.
     *
     * @param highSeverity True if this is an error message (will log at warn level and show a notification for a non-blank first line)
     * @param message The message to print
     */
    override fun printToConsole(highSeverity: Boolean, message: String) {
        // Console output and notifications are posted to the event dispatch thread, whatever
        // thread the call arrives on.
        ApplicationManager.getApplication().invokeLater {
            val consoleIfEnabled = JupyterJSOutputConsole.getConsoleIfEnabled(project)
            consoleIfEnabled?.print(message)
            if (highSeverity) {
                val logInstance = Logger.getInstance(JupyterWebViewHtmlPanel::class.java)
                logInstance.warn(message)
                // The whole message is logged, but only a non-blank first line produces a
                // notification.
                getFirstLine(message).takeIf { it.isNotBlank() }?.let {
                    createJupyterNotification("Jupyter Javascript: $it")
                        .notify(project)
                }
            }
        }
    }

    /**
     * Extracts the first line from a message.
     *
     * Used for creating concise notifications from potentially multi-line error messages.
     */
    @NlsSafe
    private fun getFirstLine(message: String): String = message.split("\n").first()

    /**
     * Opens a URL in the browser.
     */
    override fun openUrl(url: String) = BrowserUtil.browse(url)

    /**
     * Sends a comm message from JavaScript to the Jupyter kernel.
     *
     * Kernel connection must be enabled (kernelConnectedToView == true) for this to work.
     *
     * @param commId      Jupyter comm channel ID
     * @param messageType Comm message type
     * @param data        Message data payload as JSON string
     * @param cellId      Optional cell index as string, used to create an execution callback for that cell
     * @return the execution manager's result, or null if the kernel isn't connected or there is no session
     */
    override fun sendMessageToKernel(commId: String, messageType: String?, data: String, cellId: String?): String? {
        // Returns before parsing data, so nothing reaches the kernel in a disconnected mode.
        if (!mode.kernelConnectedToView) {
            return null
        }

        val session = JupyterRuntimeService.getInstance(project).getSession(notebookFile)
            ?: return null

        // Malformed JSON makes Jackson throw here instead of returning null.
        val dataAsJson = jackson.readTree(data)
        // A null messageType throws at this point.
        val message = buildCommMessage(session, commId, messageType!!, dataAsJson)

        val manager = JupyterCellExecutionManager.getInstance(project)
        // A cellId that isn't an integer, or names no existing cell, yields a null callback, but
        // the message is still sent.
        return manager.sendMessageToKernel(session, message, cellId?.toIntOrNull()?.let(createCellCallback))
    }

    /**
     * Shows an alert dialog to the user.
     */
    override fun onAlert(text: @NlsSafe String) {
        // The dialog is shown on the Swing thread with no parent component.
        SwingUtilities.invokeLater {
            JOptionPane.showMessageDialog(null, text)
        }
    }

    /**
     * Returns the URI path for the appropriate CSS file based on IDE theme.
     *
     * Darcula (dark theme) gets a different CSS file than regular (light) theme.
     */
    override fun getCssUri(): String {
        // For example, a dark theme yields "/static/generated/css/jupyter_darcula.css".
        return "/static/generated" + if (UIUtil.isUnderDarcula()) {
            "/css/jupyter_darcula.css"
        } else {
            "/css/jupyter_intellij.css"
        }
    }

    /**
     * Current scale factor for zoom (1.0 = 100%, 1.2 = 120%, etc.)
     */
    override var scale: Double = 1.0

    /**
     * Updates the font scale based on settings and passes it to the view.
     *
     * @param jupyterSettings Settings containing font size preferences
     */
    private fun setScale(jupyterSettings: JupyterSettings) {
        // When useEditorFontSize is on, previewFontSize is ignored and the editor font's size for
        // its own family is used.
        val configuredFontSize: Int = if (jupyterSettings.useEditorFontSize) {
            val fontPreferences = AppEditorFontOptions.getInstance().fontPreferences
            fontPreferences.getSize(fontPreferences.fontFamily)
        } else {
            jupyterSettings.previewFontSize
        }
        // For example, an editor font of 15 gives 15 / 12.0 = 1.25, and the default 12 gives 1.0.
        val scale = configuredFontSize / BASE_FONT_SIZE
        this.scale = scale
        this.view.setScale(scale)
    }

    /**
     * Nothing to release here, because the view, the mode and the bus connections are all disposed
     * through the Disposer tree.
     */
    override fun dispose() {
    }

    init {
        // Property initializers above run before this block, so view and mode exist when they are
        // registered; both are disposed as children of this panel, which is disposed with the
        // project.
        Disposer.register(project, this)

        Disposer.register(this, view)
        Disposer.register(this, mode)
    }
}
