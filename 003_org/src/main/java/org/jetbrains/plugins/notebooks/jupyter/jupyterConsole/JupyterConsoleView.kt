/*
 * Builds a Jupyter console as a language console whose history pane is a notebook editor supplied
 * by doCreateHistoryEditor, not a plain text view. The constructor sets up input history, Python
 * console markers and the panel. showPanel seeds a banner cell and runs it. executeCode appends a
 * code cell through addNewCell and then runs the last cell. Every run goes through runCells with
 * both the temporary backing notebook and realNotebookVirtualFile.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.ConsolePromptDecorator
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.FoldingPopupManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.ui.content.Content
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.console.PyConsoleRootType
import com.jetbrains.python.console.PyConsoleUtil
import com.jetbrains.python.console.PythonConsoleView
import com.jetbrains.python.console.completion.PythonConsoleAutopopupBlockingHandler
import com.jetbrains.python.parsing.console.PythonConsoleData
import java.util.Locale
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.core.impl.actions.insertCells
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterConsoleCustomizer
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.JupyterSyntaxHighlighter
import org.jetbrains.plugins.notebooks.jupyter.JupyterTemplateEditorHighlighter
import org.jetbrains.plugins.notebooks.jupyter.actions.CellRunMode
import org.jetbrains.plugins.notebooks.jupyter.actions.runCells
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookEditorAppearanceProvider
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory

class JupyterConsoleView(project: Project, title: String, val realNotebookVirtualFile: VirtualFile)
  : LanguageConsoleImpl(project, JupyterBundle.message("tab.title.JupyterConsole", title), PythonLanguage.getInstance()) {

  /**
   * Non-null only when the history viewer's file is a backed notebook file;
   * createInitialCellAndExecute skips its work when it is null, and executeLastCell requires it to
   * be set.
   */
  val tempNotebookVirtualFile : BackedNotebookVirtualFile? = historyViewer.virtualFile?.let { BackedNotebookVirtualFile.takeIfBacked(it) }
  private var jupyterEditor: TextEditor? = null

  /**
   * Captured from the history viewer when the console is constructed; it is the base for the
   * console editor's wrapped scheme, the history highlighter and the prompt color.
   */
  private var myScheme: EditorColorsScheme = historyViewer.colorsScheme
  val myJupyterConsoleActionHandler: JupyterConsoleActionHandler
  val historyController: ConsoleHistoryController
  private val jupyterConsolePanel: JupyterConsolePanel

  init {
    // Keeps console input history under the Python console root type; install() attaches it to
    // this console.
    historyController = ConsoleHistoryController(PyConsoleRootType.getInstance(), "", this)
    historyController.install()

    // Only the key's presence matters, so any object serves as the value; it marks the input
    // editor as a REPL for Python completion autopopup handling.
    consoleEditor.putUserData(PythonConsoleAutopopupBlockingHandler.REPL_KEY, Any())
    historyViewer.putUserData(ConsoleViewUtil.EDITOR_IS_CONSOLE_HISTORY_VIEW, true)

    // Marks the console file as a Python console and attaches console data with IPython enabled;
    // virtualFile must already exist here.
    virtualFile!!.putUserData(PythonConsoleView.CONSOLE_KEY, true)
    val pyData = PythonConsoleData()
    pyData.isIPythonEnabled = true
    virtualFile!!.putUserData(PyConsoleUtil.PYTHON_CONSOLE_DATA, pyData)

    FoldingPopupManager.disableForEditor(historyViewer)

    // todo: do we need smart enter?
    myJupyterConsoleActionHandler = JupyterConsoleActionHandler(this)

    // The panel must exist before createCenterComponent so its mainPanel can be set; the panel and
    // the editor, if any, are disposed together with this console.
    jupyterConsolePanel = JupyterConsolePanel(this)
    jupyterConsolePanel.mainPanel = createCenterComponent()
    Disposer.register(this, jupyterConsolePanel)
    jupyterEditor?.let {
      Disposer.register(this, it)
    }
  }

  fun getContent(): Content {
    return jupyterConsolePanel.content
  }

  /**
   * Runs the banner cell first, then has the panel create the tab content.
   */
  fun showPanel(): Content {
    createInitialCellAndExecute()
    return jupyterConsolePanel.createContent()
  }

  /**
   * Builds the history editor from the service's last notebook file and logs an error when there
   * is none. Undo is disabled on its document. The result is cast to EditorEx, so a missing editor
   * raises an exception instead of returning null.
   */
  override fun doCreateHistoryEditor(): EditorEx {
    val lastNotebookVirtualFile = service<JupyterConsoleService>().lastNotebookVirtualFile
    if (lastNotebookVirtualFile != null) {
      jupyterEditor = service<JupyterConsoleService>().createJupyterEditor(project, lastNotebookVirtualFile)
    }
    if (jupyterEditor == null) {
      LOG.error("Jupyter Editor not found")
    }
    (jupyterEditor)?.editor?.document?.let { UndoUtil.disableUndoFor(it) }
    return (jupyterEditor)?.editor as EditorEx
  }

  /**
   * The text becomes one cell marker followed by the banner statement. It is written
   * undo-transparently, so it never enters undo history. The commit afterwards ensures that
   * executeLastCell finds this cell as the last interval.
   */
  private fun createInitialCellAndExecute() {
    if (tempNotebookVirtualFile == null) {
      return
    }
    ApplicationManager.getApplication().runWriteAction {
      CommandProcessor.getInstance().runUndoTransparentAction {
        historyViewer.document.setText("")
        historyViewer.document.setText("#%%\n" + STARTING_STRING)
      }
    }
    PsiDocumentManager.getInstance(project).commitDocument(historyViewer.document)
    executeLastCell()
  }

  /**
   * Calls super first so the editors exist, then puts the history viewer in renderer mode with
   * notebook highlighting. Daemon highlighting is switched off for its PSI file.
   */
  override fun createCenterComponent(): JComponent {
    val centerComponent = super.createCenterComponent()
    historyViewer.isRendererMode = true
    (historyViewer as EditorEx).settings.isLineMarkerAreaShown = true
    (historyViewer as EditorEx).settings.isLineNumbersShown = true
    val highlighter : SyntaxHighlighter = JupyterSyntaxHighlighter()
    historyViewer.highlighter = JupyterTemplateEditorHighlighter(highlighter, project, tempNotebookVirtualFile, myScheme)

    JupyterConsoleCustomizer.getInstance().addConsoleOutputInlayManager(historyViewer)

    PsiDocumentManager.getInstance(project).getPsiFile(historyViewer.document)?.let {
      DaemonCodeAnalyzer.getInstance(project).setHighlightingEnabled(it, false)
    }

    (consoleEditor as EditorEx).colorsScheme = JupyterConsoleColorScheme(myScheme)
    // Existing gutter annotations are cleared so that the prompt decorator registered below is the
    // only text annotation.
    consoleEditor.gutter.closeAllAnnotations()
    val promptDecorator = ConsolePromptDecorator(consoleEditor)
    promptDecorator.mainPrompt = MAIN_PROMPT
    promptDecorator.indentPrompt = INDENT_PROMPT

    // When an appearance is available, the prompt takes the notebook gutter's execution-count
    // color, so the prompt matches notebook cells.
    val appearance = NotebookEditorAppearanceProvider.create(consoleEditor)
    if (appearance != null) {
      (consoleEditor as EditorEx).colorsScheme.setColor(ColorKey.find("CONSOLE_PROMPT_COLOR"), appearance.getGutterInputExecutionCountForegroundColor(myScheme))
    }

    consoleEditor.gutter.registerTextAnnotation(promptDecorator)

    return centerComponent
  }

  /**
   * Null or blank input is ignored; otherwise the cell just appended is the last one, so
   * executeLastCell runs it.
   */
  fun executeCode(code: String?) {
    if (!code.isNullOrBlank()) {
      addNewCell(code)
      executeLastCell()
    }
  }

  /**
   * Defaults to the history viewer. It logs an error and returns when the editor, backed file or
   * view provider is missing, and returns silently when no edit helper exists. The insert index is
   * the current cell count, so with 3 cells the new one goes at index 3, after all others. The
   * named write command gives the edit a readable undo name, and the final commit syncs PSI.
   */
  fun addNewCell(code: String, editor : Editor? = historyViewer) {
    if (editor == null) {
      LOG.error("Jupyter Editor not found")
      return
    }
    val jupyterFile = ((editor as? EditorEx)?.virtualFile)?.let { BackedNotebookVirtualFile.takeIfBacked(it) }
    if (jupyterFile == null) {
      LOG.error("Virtual File for Jupyter Console Editor not found")
      return
    }
    val viewProvider = PsiManager.getInstance(project).findViewProvider(jupyterFile)
    if (viewProvider == null) {
      LOG.error("View Provider for Jupyter Console Editor file not found")
      return
    }

    // CODE becomes "code" and then "Code" for the command name.
    @Suppress("UnresolvedPluginConfigReference")
    val cellTypeName = NotebookCellLines.CellType.CODE.name.lowercase().replaceFirstChar {
      if (it.isLowerCase())
        it.titlecase(Locale.getDefault())
      else it.toString()
    }

    @Suppress("UnresolvedPluginConfigReference")
    val actionName = JupyterBundle.message("add.cell.command.name", cellTypeName)
    val text = NotebookCellLinesEditHelper[editor]?.makeCell(code, NotebookCellLines.CellType.CODE) ?: return
    WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage)).withName(actionName).run {
      val document = (editor as EditorEx).document
      document.insertCells(NotebookCellLines[editor], text, jupyterFile.getNotebook().cells.size, false)
      (editor as EditorEx).scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
    }

    PsiDocumentManager.getInstance(project).commitDocument((editor as EditorEx).document)
  }

  /**
   * Takes the last cell interval, so at least one cell must exist. It wraps that interval in a
   * pointer and runs it in RUN mode against the temporary and real notebook files.
   */
  private fun executeLastCell() {
    val panel = (historyViewer as EditorEx)
    val lastCell = NotebookCellLines[panel].intervals.last()

    val cellPointer = NotebookIntervalPointerFactory[panel].create(lastCell)

    runCells(project, listOf(cellPointer), historyViewer, tempNotebookVirtualFile!!, CellRunMode.RUN, realNotebookVirtualFile)
  }

  /**
   * Action updates for this console run on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  companion object {
    /**
     * Both prompts are 13 characters wide, so continuation lines align with the first input line.
     */
    private const val MAIN_PROMPT = "     In [ ]: "
    private const val INDENT_PROMPT = "        ...: "
    /**
     * Placed in the first cell so the kernel prints the IPython banner on startup.
     */
    private const val STARTING_STRING = "print(get_ipython().banner)"
  }
}
