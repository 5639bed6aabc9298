/*
 * Connects a notebook editor's web outputs and JavaScript to one offscreen browser raster per
 * editor. The manager, socket, socket URL and outputs buffer are kept in the editor's user data.
 * createOffscreenRaster is the factory handed to NotebookOffScreenManager.getOrCreate, and it
 * writes the buffer that createOffscreenComponent then reads with !!. Each output or script is
 * added to the buffer under its UUID and removed when its disposable is disposed. Those
 * disposables hang off the editor's disposable.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.util.UUID
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.builtInWebServer.acquireToken
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.core.impl.file.originFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallbackAdapter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommInfoMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.NotebookOffScreenManager
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffScreenRaster
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.webHandlers.JupyterCefWebSocketHandler
import org.jetbrains.plugins.notebooks.jupyter.messages.JupyterKernelToFrontEndApi
import org.jetbrains.plugins.notebooks.jupyter.preview.JupyterCefHttpHandlerBase
import org.jetbrains.plugins.notebooks.jupyter.preview.addParameter
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayManager

/**
 * Per-editor state; createOffscreenRaster writes the URL, socket and buffer once, and the other
 * functions only read them.
 */
private val offscreenManagerKey = Key.create<NotebookOffScreenManager<UUID>>("NotebookOffscreenManager")
private val wsUrlKey = Key.create<String>("wsUrl")
private val webSocket = Key.create<JupyterPreviewApiSocket>("webSocket")
private val outputBuffer = Key.create<JupyterPreviewOutputsBuffer>("outputs")

/**
 * Looks up trust by the notebook's origin file path; the !! throws if the editor has no project.
 */
private fun isTrusted(editor: EditorImpl): Boolean {
  val project = editor.project!!
  val path = editor.notebook.originFile.path
  return JupyterTrustManager.getTrustManager(project).asFileSpecificView(path).trusted
}

/**
 * Throws if the document has no file.
 */
val Editor.notebook: BackedNotebookVirtualFile
  get() = BackedNotebookVirtualFile(FileDocumentManager.getInstance().getFile(document)!!)

/**
 * Null when the document has no file or takeIfBacked returns null for it.
 */
fun Editor.getNotebookOrNull(): BackedNotebookVirtualFile? =
  FileDocumentManager.getInstance().getFile(document)?.let {
    BackedNotebookVirtualFile.takeIfBacked(it)
  }


/**
 * The socket serves as the kernel-to-front-end API; null until createOffscreenRaster has stored it
 * on this editor.
 */
fun getFrontEndApi(editor: Editor): JupyterKernelToFrontEndApi? {
  return editor.getUserData(webSocket)
}

fun createOffscreenComponent(cellInfo: JupyterWebOutputInfo, editor: EditorImpl): Pair<JComponent, Disposable> {
  val offScreenManager: NotebookOffScreenManager<UUID> = NotebookOffScreenManager.getOrCreate(editor, offscreenManagerKey, ::createOffscreenRaster)
  // Relies on createOffscreenRaster having stored the buffer on this editor, otherwise the !!
  // throws.
  val buffer = editor.getUserData(outputBuffer)!!

  val trustManager = JupyterTrustManager.getForEditor(editor)
  // With no trust manager the notebook counts as trusted, so placeholders appear only when a
  // manager reports untrusted.
  val untrusted = trustManager != null && !trustManager.trusted
  // The .also after this when registers either branch's disposable under the editor's, so closing
  // the editor also clears the buffered entries.
  return when (cellInfo) {
    is JupyterWebOutputInfo.Output -> {
      // The output is registered before its cell component is created and is removed when that
      // component's disposable is disposed.
      buffer.addOutput(cellInfo.uuid, cellInfo.output)
      val componentAndDisposable = offScreenManager.createCellOutput(cellInfo.uuid)
        .let { (component, disposable) ->
          val componentWrapper =
            if (cellInfo.unsafeContentMarker && untrusted) {
              JPanel(BorderLayout()).apply {
                add(createUntrustedPlaceholder(editor, jsOnly = false), BorderLayout.NORTH)
                add(component, BorderLayout.SOUTH)
              }
            }
            else component
          componentWrapper to disposable
        }

      Disposer.register(componentAndDisposable.second, Disposable {
        buffer.removeOutput(cellInfo.uuid)
      })
      componentAndDisposable
    }
    is JupyterWebOutputInfo.JavaScript -> {
      // Scripts have no offscreen cell of their own; a fresh disposable drops the script from the
      // buffer when disposed.
      val disposable = Disposer.newDisposable()
      buffer.addJs(cellInfo.uuid, cellInfo.output)
      val component = if (untrusted) createUntrustedPlaceholder(editor, jsOnly = true) else EmptyComponent()
      (component to disposable).also { Disposer.register(disposable, Disposable { buffer.removeJs(cellInfo.uuid) }) }
    }
  }.also { Disposer.register(editor.disposable, it.second) }
}

private fun createUntrustedPlaceholder(editor: EditorImpl, jsOnly: Boolean): JComponent {
  return JupyterUntrustedPlaceholder(editor, jsOnly).component
}

private fun createOffscreenRaster(width: Int, height: Int, editor: EditorImpl, onBoundsChanged: (Array<Bounds<UUID>>) -> Unit): JcefOffScreenRaster {
  // Guards against a second run per editor, since this function writes both checked keys below.
  assert(editor.getUserData(wsUrlKey) == null && editor.getUserData(webSocket) == null) { "Raster already created" }
  val notebookFile = editor.notebook
  val websocket = JupyterPreviewApiSocket(JupyterPreviewMessageListener(onBoundsChanged), editor.project!!, notebookFile)
  Disposer.register(editor.disposable, websocket)
  editor.putUserData(webSocket, websocket)
  // The URL from registering the socket is what the page connects to, passed as its url parameter.
  val wsUrl = JupyterCefWebSocketHandler.registerListener(websocket).toString()
  editor.putUserData(wsUrlKey, wsUrl)

  val isTrusted = isTrusted(editor)
  val buffer = JupyterPreviewOutputsBuffer(websocket).also {
    editor.putUserData(outputBuffer, it)
  }
  val cellInlayManager = NotebookCellInlayManager.get(editor)!!
  // The buffer is set as the inlay manager's changed listener; the !! requires that manager to
  // exist.
  cellInlayManager.setChangedListener(buffer)

  // The page URL carries the socket URL, the Darcula flag, the trust flag and a token from
  // acquireToken.
  val controller = JcefOffScreenRaster(
    width,
    height,
    JupyterCefHttpHandlerBase.getIndexUrl()
      .addParameter("url", wsUrl)
      .addParameter("darcula", UIUtil.isUnderDarcula())
      .addParameter("trusted", isTrusted)
      .addParameter("_ijt", acquireToken())
      .toString()
  )

  Disposer.register(editor.disposable, controller)
  // On editor disposal the socket listener is removed via invokeAndWaitIfNeeded.
  Disposer.register(editor.disposable) {
    invokeAndWaitIfNeeded {
      JupyterCefWebSocketHandler.removeListener(websocket)
    }
  }

  // Restore widget state saved in the notebook metadata
  val widgetState = notebookFile.notebook.json["metadata"]?.get("widgets")?.get("application/vnd.jupyter.widget-state+json")

  // Widget state is passed to the socket only when the notebook metadata holds it.
  if (widgetState != null) {
    websocket.setWidgetState(widgetState)
  }

  // Asks the kernel for its current comms; with no kernel session nothing is sent.
  requestCurrentComms(editor, websocket)

  val currentJupyterSession = editor.getKernelSession()
  // After the new socket is set up, the session's buffered front-end messages are purged.
  currentJupyterSession?.purgeFrontEndMessageBuffer()

  return controller
}

/**
 * The comm info request is sent on a pooled thread, and its reply is forwarded to the socket's
 * sink.
 */
private fun requestCurrentComms(editor: EditorImpl, websocket: JupyterPreviewApiSocket) {
  editor.getKernelSession()?.let { currentJupyterSession ->
    currentJupyterSession.sendMessageOnPooledThread(
      JupyterCommInfoMessageBuilder(currentJupyterSession.sessionId).build(),
      object : JupyterExecutionCallbackAdapter() {
        override fun onCommInfoReply(message: JupyterMessage) {
          websocket.sendMessageToSink(message)
        }
      }
    )
  }
}


/**
 * Returns whatever manager is stored under the key, or null if none.
 */
fun getCurrentOffscreenManager(editor: Editor): NotebookOffScreenManager<*>? {
  return editor.getUserData(offscreenManagerKey)
}

fun createWebOutputDataKeyCollector(): JupyterDataKeyCollector {
  return JupyterDataKeyCollector()
}
