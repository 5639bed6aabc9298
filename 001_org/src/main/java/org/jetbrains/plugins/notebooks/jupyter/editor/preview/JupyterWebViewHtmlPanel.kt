/*
 * Connects a notebook file to a JCEF preview view in both directions. Kernel messages and
 * single-cell data go to the page, and comm messages from the page go to the notebook's kernel
 * session. Console output, alerts and URL requests from the page are also handled here. Work
 * requested before the view reports UI initialization is queued and replayed in order once
 * onUIInitialized runs. Font scale follows JupyterSettings and the global color scheme through
 * message-bus subscriptions that live as long as this panel.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.impl.AppEditorFontOptions
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.lang.invoke.MethodHandles
import javax.swing.JComponent
import javax.swing.SwingUtilities
import kotlin.math.sign
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.getJackson
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.buildCommMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.JupyterPreviewJCefView
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.server.ui.createJupyterNotification
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

class JupyterWebViewHtmlPanel<M: JupyterPreviewPanelMode>(
  val project: Project,
  val notebookFile: NotebookVirtualFile,
  override val mode: M
): JupyterFrontEndForKernelApi, Disposable, JupyterPreviewHtmlPanelController, JupyterOneCellViewApi {
  /**
   * Set only in onUIInitialized; until then runCommand queues work instead of touching the view.
   */
  private var uiInitialized = false
  /**
   * Guarded by its own monitor; holds view calls in arrival order until the UI is ready.
   */
  private val commandsToExecuteAfterInit = arrayListOf<() -> Unit>()

  val view: JupyterPreviewHtmlPanelView = JupyterPreviewJCefView(this)
  /**
   * Turns a numeric cell index into an execution callback under a read action; yields null when
   * the cells are unavailable or the index is out of range.
   */
  private val createCellCallback: (Int) -> JupyterCellExecutionCallback? =
    { cellId ->
      ReadAction.compute(ThrowableComputable<JupyterCellExecutionCallback?, Throwable> {
        getCells(project, notebookFile)?.getOrNull(cellId)?.let { cell ->
          JupyterCellExecutionManager.getInstance(project).createCellExecutionCallback(cell)
        }
      })
    }

  init {
    // The project is the parent, so closing the project disposes this panel and, through it, the
    // view and mode registered just below.
    Disposer.register(project, this)
    Disposer.register(this, view)
    Disposer.register(this, mode)
    // Dark background is applied up front so the panel does not flash light before the page styles
    // load.
    if (UIUtil.isUnderDarcula()) view.background = Color(0x2b2b2b)
  }

  fun getJComponent(): JComponent = view.component

  override fun onUIInitialized() {
    // The mode is notified first so it can prepare the view before the initial scale and the
    // queued commands reach it.
    mode.onUiInitialised(view, notebookFile)
    ApplicationManager.getApplication().invokeLater {
      setScale(JupyterSettings.getInstance())
    }
    ApplicationManager.getApplication().messageBus.connect(this).apply {
      subscribe(JUPYTER_SETTINGS_TOPIC, object : JupyterSettingsChangeListener {
        override fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
          ApplicationManager.getApplication().invokeLater {
            // Only explicit preview-size changes are applied here; when the editor font size is in
            // use, the color-scheme listener below handles font updates.
            if (!after.useEditorFontSize && before.previewFontSize != after.previewFontSize) {
              scale = after.previewFontSize.toDouble()
            }
          }
        }
      })
    }

    ApplicationManager.getApplication().messageBus.connect(this).apply {
      subscribe(EditorColorsManager.TOPIC, object : EditorColorsListener {
        override fun globalSchemeChange(scheme: EditorColorsScheme?) {
          if (!JupyterSettings.getInstance().useEditorFontSize) return

          view.refreshFontSetting()
        }
      })
    }

    // The flag is set before the queue is drained, so commands arriving from now on run directly
    // instead of being queued.
    uiInitialized = true
    synchronized(commandsToExecuteAfterInit) {
      commandsToExecuteAfterInit.forEach {
        it()
      }
      commandsToExecuteAfterInit.clear()
    }
  }


  override fun dispose() {
  }

  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    // Messages that arrive while the kernel is not connected to the view are dropped, not queued.
    if (mode.kernelConnectedToView) {
      runCommand {
        view.sendMessageToFrontEnd(message)
      }
    }
  }

  override fun setOneCell(cellData: JsonNode) {
    runCommand {
      view.setOneCell(cellData)
    }
  }

  // Commands issued before the UI is ready are queued and run once it is initialized.
  private fun runCommand(command: () -> Unit) {
    if (uiInitialized) command.invoke()
    else synchronized(commandsToExecuteAfterInit) { commandsToExecuteAfterInit.add(command) }
  }

  override val isNotebookTrusted: Boolean
    get() {
      val trustManager = project.let {
        JupyterTrustManager.getTrustManager(it)
      }
      val jupyterTrustManager = trustManager.asFileSpecificView(
        notebookFile.originFile.path)
      // A missing file-specific trust view counts as untrusted.
      return jupyterTrustManager?.trusted == true
    }

  override val notebook: JupyterNotebook
    get() = notebookFile.notebook

  override fun printToConsole(highSeverity: Boolean, message: String) {
    ApplicationManager.getApplication().invokeLater {
      JupyterJSOutputConsole.getConsoleIfEnabled(project)?.print(message)
      if (highSeverity) {
        Logger.getInstance(JupyterWebViewHtmlPanel::class.java).warn(message)
        // Only the first line becomes the notification; if that line is blank, the message is
        // still printed and logged but no notification is shown.
        val notificationContent = message.split("\n").first()
        if (notificationContent.isNotBlank()) {
          createJupyterNotification("Jupyter Javascript: $notificationContent")
            .notify(project)
        }
      }
    }
  }

  override fun openUrl(url: String) {
    BrowserUtil.browse(url)
  }

  override fun sendMessageToKernel(commId: String, messageType: String?, data: String, cellId: String?): String? {
    // Returns null without sending when the kernel is detached or the notebook has no session.
    if (!mode.kernelConnectedToView) return null
    val session = JupyterRuntimeService.getInstance(project).getSession(notebookFile) ?: return null
    val dataAsJson = getJackson().readTree(data)
    val message = buildCommMessage(session, commId, messageType!!, dataAsJson)
    val distributed = JupyterCellExecutionManager.getInstance(project)
    // A non-numeric cellId, or an index with no matching cell, sends the message without a cell
    // callback.
    val callback = cellId?.toIntOrNull()?.let(createCellCallback)
    return distributed.sendMessageToKernel(session, message, callback)
  }

  override fun onAlert(text: String) {
    SwingUtilities.invokeLater {
      Messages.showErrorDialog(text, "Error")
    }
  }

  /**
   * Only the sign of the wheel delta is used, so each event changes the size by one point: deltaY
   * -3.5 gives -1.0, and 0 changes nothing. The change is applied only when the editor's wheel
   * font change setting is on.
   */
  override fun onScaleChanged(deltaY: Double) {
    ApplicationManager.getApplication().invokeLater {
      val editor = mode.editor as EditorImpl
      if (editor.settings.isWheelFontChangeEnabled) {
        scale += sign(deltaY)
      }
    }
  }

  /**
   * Expressed in points relative to a 12-point base: a view scale of 1.0 reads as 12, and setting
   * 18 stores a view scale of 1.5.
   */
  var scale: Double
    get() = view.scale * BASE_FONT_SIZE
    set(value) {
      view.scale = value / BASE_FONT_SIZE
    }

  /**
   * The theme is checked on every call, so the returned path tracks the current look and feel.
   */
  override fun getCssUri(): String =
    "/static/generated" +
    (if (UIUtil.isUnderDarcula()) "/css/jupyter_darcula.css"
     else "/css/jupyter_intellij.css")

  private fun setScale(jupyterSettings: JupyterSettings) {
    scale = if (jupyterSettings.useEditorFontSize) {
      // Uses the app editor font size for its primary family.
      with(AppEditorFontOptions.getInstance().fontPreferences) { getSize(fontFamily) }
    } else {
      jupyterSettings.previewFontSize
    }.toDouble()
  }

  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    private const val BASE_FONT_SIZE = 12.0
  }
}
