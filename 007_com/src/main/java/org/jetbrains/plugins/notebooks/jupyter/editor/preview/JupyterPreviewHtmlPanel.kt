/*
 * Shows a Jupyter notebook as HTML in a JavaFX WebView beside its source editor and keeps the two
 * in step. The init block loads the template and watches the load state. After a successful probe,
 * initPreview builds the JupyterWebFrontendGateway, which carries notebook edits, settings, scheme
 * changes and kernel messages into the page. Caret and scroll moves in the editor scroll the
 * preview, and focus changes from the page highlight and scroll to a cell in the editor.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.impl.AppEditorFontOptions
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.javafx.JavaFxHtmlPanel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Font
import java.lang.invoke.MethodHandles
import java.net.URL
import javafx.application.Platform
import javafx.beans.value.ChangeListener
import javafx.beans.value.ObservableValue
import javafx.concurrent.Worker
import javafx.scene.input.ScrollEvent
import javafx.scene.web.WebView
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.IndexedCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getIndexedJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.SELECTED_CELL
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterChangeListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.server.ui.createJupyterNotification
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager


private const val PREVIEW_HTML_TEMPLATE = "/templates/notebookPreview.html"
private const val ERROR_HTML_TEMPLATE = "/templates/error.html"
private const val MAX_RELOAD_COUNT = 30
private const val BASE_FONT_SIZE = 12.0

/**
 * The browser panel for Jupyter HTML Preview.
 */
class JupyterPreviewHtmlPanel(val project: Project, val editor: TextEditor, private val pathToNotebookFile: String, notebookFile: NotebookVirtualFile) : JavaFxHtmlPanel(), JupyterPreview {

  /**
   * Font size in points, held as the WebView font scale over 12: setting 14 stores about 1.167 and
   * reading gives 14 back. The setter waits for the JavaFX platform, so an immediate read may
   * still show the old value.
   */
  override var scale: Double
    get() = webViewGuaranteed.fontScale * 12
    set(value) {
      runInPlatformWhenAvailable {
        webViewGuaranteed.fontScale = value / 12
      }
    }

  /**
   * Null until a loaded page passes the probe; callers use safe calls, so anything sent earlier is
   * dropped.
   */
  private var jupyterWebFrontendGateway: JupyterWebFrontendGateway? = null

  override fun getJComponent(): JComponent = component

  /**
   * Scales distances from the preview: the presentation-mode font scale while that mode is on,
   * else 1.
   */
  internal val scaleFactor
    get() = when {
      UISettings.getInstance().presentationMode -> JBUIScale.getFontScale(UISettings.getInstance().presentationModeFontSize.toFloat())
      else -> 1f
    }

  /**
   * Hops to the Swing thread, then to the JavaFX thread, where the gateway hands the message to
   * the page.
   */
  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    ApplicationManager.getApplication().invokeLater {
      runInPlatformWhenAvailable {
        jupyterWebFrontendGateway?.onMessageFromKernel(message)
      }
    }
  }

  private fun subscribeToEditorColorManager() {
    // On a scheme change the cell under the primary caret is highlighted again, replacing the old
    // highlight colors with the new SELECTED_CELL ones.
    project.messageBus.connect(this).subscribe(EditorColorsManager.TOPIC, object : EditorColorsListener {
      override fun globalSchemeChange(it: EditorColorsScheme?) {
        // It will clear persistent cells and repaint them.
        getIndexedJupyterCellByOffset(project, editor, editor.editor.logicalPositionToOffset(editor.editor.caretModel.primaryCaret.logicalPosition))?.let {
          highlightCell(editor, it)
        }
      }
    })
  }

  override fun getStyle(isDarcula: Boolean): URL =
    javaClass.getResource(if (isDarcula) "/templates/css/jupyter_darcula.css" else "/templates/css/jupyter_intellij.css")

  /**
   * Runs after each load whose probe succeeds; it must be on the JavaFX thread, since the gateway
   * executes script in the engine. The two bus subscriptions end when this panel is disposed.
   */
  internal fun initPreview(webView: WebView, notebookFile: NotebookVirtualFile, printToConsole: (Boolean, String) -> Unit) {
    // Finds a cell by index under a read action; returns null when the notebook has no cells or
    // the index is past the end.
    fun createCellCallback(cellId: Int): JupyterCellExecutionCallback? {
      return ReadAction.compute<JupyterCellExecutionCallback?, Throwable> {
        val cell = getCells(project, notebookFile)?.getOrNull(cellId) as JupyterCell? ?: return@compute null
        return@compute JupyterCellExecutionManager.getInstance(project).createCellExecutionCallback(cell)
      }
    }

    jupyterWebFrontendGateway = JupyterWebFrontendGateway(
      webView.engine,
      notebookFile,
      {
        // Trusted only when the trust manager has a view for this path that reports true; no view
        // counts as untrusted.
        JupyterTrustManager.getTrustManager(project).asFileSpecificView(pathToNotebookFile)?.trusted == true
      },
      project,
      printToConsole,
      ::sendMessageToFrontEnd,
      { cellIndex: Int, cellDistanceFromTheTop: Int -> scrollSourceEditor(project, editor, cellIndex, cellDistanceFromTheTop) },
      ::createCellCallback
    )

    ApplicationManager.getApplication().invokeLater {
      // Applies the configured font size on the Swing thread.
      setScale(JupyterSettings.getInstance())
    }

    notebookFile.notebook.addJupyterChangeListener(object : JupyterChangeListener {
      override fun onEvent(event: JupyterEvent) {
        runInPlatformWhenAvailable {
          jupyterWebFrontendGateway?.handleNotebookChange(event)
          jComponent.revalidate()
        }
      }
    })

    // Settings go to the page and code analysis restarts; the scale is recomputed only if a font
    // setting changed, e.g. preview size 12 to 14 gives scale 14.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(JUPYTER_SETTINGS_TOPIC, object : JupyterSettingsChangeListener {
      override fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
        ApplicationManager.getApplication().invokeLater {
          runInPlatformWhenAvailable {
            jupyterWebFrontendGateway?.handleSettingsChange(after)
            DaemonCodeAnalyzer.getInstance(project).restart()
          }
          if (before.useEditorFontSize != after.useEditorFontSize || before.previewFontSize != after.previewFontSize) {
            setScale(JupyterSettings.getInstance())
          }
        }
      }
    })

    // A new scheme resends the current settings, which also refreshes trust. It rescales only when
    // the preview follows the editor font, which the scheme can change.
    ApplicationManager.getApplication().messageBus.connect(this).subscribe(EditorColorsManager.TOPIC, object : EditorColorsListener {
      override fun globalSchemeChange(it: EditorColorsScheme?) {
        ApplicationManager.getApplication().invokeLater {
          runInPlatformWhenAvailable {
            jupyterWebFrontendGateway?.handleSettingsChange(JupyterSettings.getInstance())
          }
          if (JupyterSettings.getInstance().useEditorFontSize) {
            setScale(JupyterSettings.getInstance())
          }
        }
      }
    })
  }

  /**
   * Uses the editor font size for its own family when useEditorFontSize is set, else
   * previewFontSize.
   */
  private fun setScale(jupyterSettings: JupyterSettings) {
    val fontSize = if (jupyterSettings.useEditorFontSize) {
      val fontPref = AppEditorFontOptions.getInstance().fontPreferences
      fontPref.getSize(fontPref.fontFamily)
    }
    else {
      jupyterSettings.previewFontSize
    }
    scale = fontSize.toDouble()
  }

  internal fun addCaretListener(editor: TextEditor) {
    // With the panel as parent disposable, the listener goes away on dispose.
    editor.editor.caretModel.addCaretListener(JupyterPreviewHtmlPanelCaretListener(this, editor), this)
  }

  internal fun addScrollingListener(editor: TextEditor) {
    editor.editor.scrollingModel.addVisibleAreaListener(object : VisibleAreaListener {
      override fun visibleAreaChanged(e: VisibleAreaEvent) {
        // Ignored once the editor is disposed, and acted on only while its content component owns
        // focus.
        if (editor.editor.isDisposed)
          return
        if (editor.editor.contentComponent.isFocusOwner) {
          val caretPosition = e.editor.caretModel.currentCaret.logicalPosition
          scrollPreview(project, editor, caretPosition)
        }
      }
    })
  }

  /**
   * Captures the caret offset and the visible area's top y, then submits the scroll as a
   * transaction; an editor without a file leaves the preview still.
   */
  internal fun scrollPreview(project: Project, editor: TextEditor, caretPosition: LogicalPosition) {
    val offset = editor.editor.logicalPositionToOffset(caretPosition)
    val yInEditor = editor.editor.scrollingModel.visibleArea.location.y
    val virtualFile = editor.file ?: return
    TransactionGuard.submitTransaction(Disposable {}, JupyterPreviewHtmlPanelScrollPreview2(this, editor, project, offset, yInEditor))
  }

  private fun scrollSourceEditor(project: Project, editor: TextEditor, cellIndex: Int, cellDistanceFromTheTop: Int) {
    val virtualFile = editor.file ?: return
    TransactionGuard.submitTransaction(Disposable {}, Runnable {
      if (editor.editor.isDisposed) return@Runnable
      // Committing the document first makes the PSI cells match the text before cellIndex is
      // looked up.
      PsiDocumentManager.getInstance(project).commitDocument(editor.editor.document)
      getIndexedCell(project, editor, cellIndex)?.also { cell ->
        highlightCell(editor, cell)
        if (JupyterSettings.getInstance().autoscrollToSource) {
          // Preview distances are scaled: 100 at factor 1.5 becomes 150 editor pixels.
          scrollToCell(editor, cell.cell, (cellDistanceFromTheTop * scaleFactor).toInt())
        }
      }
    })
  }

  /**
   * Find an existing JupyterCell by index
   */
  private fun getIndexedCell(project: Project, editor: TextEditor, cellIndex: Int): IndexedCell? {
    val psiCells = getCells(project, editor) ?: return null
    // cellIndex must be below the cell count; the last flag holds only for the final cell, e.g.
    // index 4 of 5.
    return IndexedCell(cellIndex, psiCells[cellIndex] as JupyterCell, cellIndex == psiCells.size - 1)
  }

  private fun scrollToCell(editor: TextEditor, psiCell: JupyterCell, cellDistanceFromTheTop: Int) {
    val pos = editor.editor.offsetToXY(psiCell.textOffset)
    // Puts the cell start cellDistanceFromTheTop pixels below the top: a cell at y 800 with a
    // distance of 150 scrolls to 650.
    editor.editor.scrollingModel.scrollVertically(pos.y - cellDistanceFromTheTop)
  }

  internal fun highlightCell(editor: TextEditor, indexedCell: IndexedCell) {
    val cellStartOffset = indexedCell.cell.textRange.startOffset
    // One less than the range end, so the highlight stops before the cell's last character.
    val cellEndOffset = indexedCell.cell.textRange.endOffset - 1

    // Clearing every highlighter keeps only the newly selected cell marked.
    editor.editor.markupModel.removeAllHighlighters()

    val textColor = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).foregroundColor
    val background = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).backgroundColor

    // The fill and the gutter mark each need their SELECTED_CELL color in the scheme and their own
    // setting turned on.
    if (background != null && JupyterSettings.getInstance().fillSelectedCellInSourceView) {
      fillCellArea(editor.editor, cellStartOffset, cellEndOffset, background)
    }

    if (textColor != null && JupyterSettings.getInstance().addGutterMarkForSelectedCellInSourceView) {
      addMarkInGutter(editor.editor, cellStartOffset, cellEndOffset, textColor)
    }
  }

  private fun fillCellArea(editor: Editor, cellStartOffset: Int, cellEndOffset: Int, textColor: Color) {
    editor.markupModel.addRangeHighlighter(cellStartOffset,
                                           cellEndOffset,
                                           3001,
                                           TextAttributes(null, textColor, null, EffectType.ROUNDED_BOX, Font.PLAIN),
                                           HighlighterTargetArea.LINES_IN_RANGE)
  }

  private fun addMarkInGutter(editor: Editor, cellStartOffset: Int, cellEndOffset: Int, textColor: Color) {
    val lineGapThickness = 0
    val lineThickness = 1 // line width
    // No text attributes: this highlighter only carries the gutter renderer, a 1-pixel line with
    // no gap.
    val rangeHighlighter = editor.markupModel.addRangeHighlighter(cellStartOffset,
                                                                  cellEndOffset,
                                                                  HighlighterLayer.FIRST, null, HighlighterTargetArea.LINES_IN_RANGE)

    rangeHighlighter.lineMarkerRenderer = JupyterPreviewHtmlPanelLineMarkerRenderer(textColor, lineThickness, lineGapThickness)
  }

  override fun dispose() {
    // Removed on the JavaFX thread, where it was added, before the base panel is disposed.
    runInPlatformWhenAvailable {
      webViewGuaranteed.engine.loadWorker.stateProperty().removeListener(workerStateListener)
    }
    super.dispose()
  }

  /**
   * Declared above init because initializers and init blocks run in order, and init hands this
   * listener to the engine.
   */
  private val workerStateListener = object : ChangeListener<Worker.State> {

    /** Guard from reloading forever */
    private var reloadCount = 0
    // Acts only on SUCCEEDED. A passing probe initializes the preview, and a failing one reloads
    // while reloadCount is 0 through 30, 31 reloads in all; the next failure logs an error and
    // loads the error page.
    override fun changed(observable: ObservableValue<out Worker.State>?, oldState: Worker.State?, newState: Worker.State?) {
      assert(Platform.isFxApplicationThread()) {
        "State listener is accessed not from JavaFX application thread"
      }
      if (newState == Worker.State.SUCCEEDED) {
        val engine = webViewGuaranteed.engine
        val probeSucceeded = engine.probe()
        if (probeSucceeded) {
          initPreview(webViewGuaranteed, notebookFile) { highSeverity, message ->
            ApplicationManager.getApplication().invokeLater {
              JupyterJSOutputConsole.getConsoleIfEnabled(project)?.print(message)
              if (highSeverity) {
                Logger.getInstance(JupyterPreviewHtmlPanel::class.java).warn(message)
                val firstLine = message.split("\n").first()
                if (!firstLine.isBlank())
                  createJupyterNotification("Jupyter Javascript: $firstLine").notify(project)
              }
            }
          }
        }
        else {
          if (reloadCount <= 30) {
            webViewGuaranteed.engine.reload()
            reloadCount++
          }
          else {
            LOG.error("Maximum reload count \"30\" for the Jupyter preview is exceeded, but the page is still not loaded")
            webViewGuaranteed.engine.load(
              JupyterPreviewHtmlPanel::class.java.getResource("/templates/error.html").toExternalForm())
          }
        }
      }
    }
  }

  init {
    if (UIUtil.isUnderDarcula()) {
      background = Color(0x2b2b2b)
    }
    runInPlatformWhenAvailable {
      // Cmd+wheel on macOS or Ctrl+wheel elsewhere is consumed. If the editor allows wheel font
      // changes, it moves the scale one point by the sign of deltaY: 14 with deltaY 40 becomes 15.
      webViewGuaranteed.addEventFilter(
        ScrollEvent.SCROLL) { event: ScrollEvent ->
        if (event.isMetaDown && SystemInfo.isMac || event.isControlDown && !SystemInfo.isMac) {
          event.consume()
          ApplicationManager.getApplication().invokeLater {
            val impl = editor.editor as EditorImpl
            if (impl.settings.isWheelFontChangeEnabled) {
              scale += Math.signum(event.deltaY)
            }
          }
        }
      }

      val engine = webViewGuaranteed.engine
      engine.load(JupyterPreviewHtmlPanel::class.java.getResource("/templates/notebookPreview.html").toExternalForm())
      // The state listener and the editor listeners are attached in the same JavaFX task that
      // starts the load.
      engine.loadWorker.stateProperty().addListener(workerStateListener)
      addCaretListener(editor)
      addScrollingListener(editor)
    }
    subscribeToEditorColorManager()
  }


  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}
