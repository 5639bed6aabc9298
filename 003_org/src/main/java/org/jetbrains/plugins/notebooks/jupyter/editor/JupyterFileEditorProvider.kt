/*
 * Opens notebook files in a dedicated editor and tears down what it registered when the editor
 * closes. createEditor first resolves the notebook backing file; if that fails it returns a panel
 * that shows only a centered message. Otherwise it builds the subclass's editor and then wires it
 * up: it ties the editor to the project's disposable, moves the caret later, runs the customizers,
 * starts inlays, stores user data on the file and refreshes debugger state. disposeEditor clears
 * the stored editor from the original file and releases the progress-status state kept for text
 * editors.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.fileEditor.impl.JComponentFileEditor
import com.intellij.openapi.fileEditor.impl.text.TextEditorState
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import org.jdom.Element
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile.Companion.takeIfBacked
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.core.impl.file.originFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.getOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.initializeInlays
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleUtil
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineService

/**
 * Subclasses supply only the concrete editor through createJupyterFileEditor; every other step is
 * shared. DumbAware lets the editor open while indexing runs.
 */
abstract class JupyterFileEditorProvider : FileEditorProvider, DumbAware {

  abstract fun createJupyterFileEditor(project: Project, file: BackedNotebookVirtualFile): JupyterFileEditor

  /**
   * Accepts a file only when its type is the JupyterFileType object itself, compared by identity.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean = file.fileType === JupyterFileType

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // A null result means the file could not be backed by a notebook, so the corrupted-file panel
    // is shown instead.
    val notebookSourceFile = BackedNotebookVirtualFile.find(file)
    return if (notebookSourceFile == null) {
      // File is malformed and we cannot open editor for it.
      val panel = JPanel(BorderLayout())
      panel.add(JLabel(JupyterBundle.message("jupyter.corrupted.file.message"), SwingConstants.CENTER), BorderLayout.CENTER)
      JComponentFileEditor(file, panel)
    }
    else {
      val editor = createJupyterFileEditor(project, notebookSourceFile)
      // In notebook viewer mode the editor is not tied to the project-level notebook disposable.
      if (!JupyterConsoleUtil.isNotebookViewerMode(file)) {
        Disposer.register(NotebookDisposable.forProject(project), editor)
      }
      // This only schedules the caret move, so it runs after createEditor has returned.
      moveCaret(project, editor)
      for (customizer in JupyterEditorCustomizer.EP.extensionList) {
        customizer.onEditorCreated(project, editor.editor, notebookSourceFile)
      }
      // Inlays start only once the document is committed, and they are skipped when the editor has
      // no project.
      editor.editor.project?.let { PsiDocumentManager.getInstance(it) }?.performForCommittedDocument(editor.editor.document) {
        editor.editor.initializeInlays(notebookSourceFile.notebook)
      }
      // Lets other code find the editor from the file; disposeEditor clears this key on the
      // original file.
      file.putUserData(JUPYTER_EDITOR_KEY, editor.editor)

      file.putUserData(NOTEBOOK_VIRTUAL_FILE_KEY, notebookSourceFile)

      // The order here is: redraw breakpoint markers, attach the inline service, then listen to
      // document edits.
      initDebuggerListener(project, editor, notebookSourceFile)
      editor
    }
  }

  override fun disposeEditor(editor: FileEditor) {
    // The base disposal runs first, and the notebook-specific cleanup follows.
    super.disposeEditor(editor)

    val file = editor.file
    val originJupyterFile = file?.getOriginalVirtualFile()
    originJupyterFile?.putUserData(JUPYTER_EDITOR_KEY, null)

    if (editor is TextEditor) {
      onEditorDispose(editor.editor)
    }
  }

  override fun getEditorTypeId(): String = "jupyter-editor"

  /**
   * Ignores the saved element and always returns a fresh TextEditorState, so no stored position is
   * restored here.
   */
  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState = TextEditorState()

  /**
   * Hides the platform's default editor for the file, so only this editor is shown.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

  /**
   * Does nothing when the editor has no project.
   */
  private fun onEditorDispose(editor: Editor) {
    val project = editor.project ?: return
    project.service<JupyterInlayProgressStatusManager>().disposeEditor(editor)
  }

  /**
   * Runs later on the UI thread inside a read action. The editor may already be invalid by then,
   * which is why it is checked first. The caret stays put when there are no cells, the list is
   * empty, or the first cell has no selection offset.
   */
  private fun moveCaret(project: Project, textEditor: JupyterFileEditor) = ApplicationManager.getApplication().invokeLater {
    ReadAction.run<RuntimeException> {
      if (!textEditor.isValid) {
        return@run
      }
      val cells = getCells(project, textEditor.notebookFile.takeIfBacked())
      if (cells != null) {
        val cell = cells.getOrNull(0)
        if (cell != null) {
          val cellOffset = getCellSelectionOffset(cell) ?: return@run
          textEditor.editor.caretModel.primaryCaret.moveToOffset(cellOffset)
        }
      }
    }
  }

  /**
   * The document listener is added to the editor's document, so later edits reach
   * DebuggerDocumentListener for this notebook.
   */
  private fun initDebuggerListener(project: Project, editor: TextEditor, notebookSourceFile: BackedNotebookVirtualFile) {
    updateBreakpointsUI(project, notebookSourceFile)
    val inlineService = JupyterInlineService.getInstance(project)
    inlineService.updateEditor(notebookSourceFile, editor.editor)
    editor.editor.document.addDocumentListener(DebuggerDocumentListener(project, notebookSourceFile))
  }

  private fun updateBreakpointsUI(project: Project, notebookSourceFile: BackedNotebookVirtualFile) {
    val breakpointsLineHighlighterBaseManager = (XDebuggerManager.getInstance(project).breakpointManager as XBreakpointManagerImpl).lineBreakpointManager
    // Breakpoints are looked up by the origin file's document; the method returns early if that
    // document cannot be obtained.
    val document = FileDocumentManagerImpl.getInstance().getDocument(notebookSourceFile.originFile) ?: return
    val lineBreakpoints = breakpointsLineHighlighterBaseManager.getDocumentBreakpoints(document)
    for (breakpoint in lineBreakpoints) {
      // Only breakpoints with type id "jupyter-line" are touched: each one's current highlighter
      // is disposed and then updateUI is called on it.
      if (breakpoint.type.id == "jupyter-line") {
        breakpoint.highlighter?.dispose()
        breakpoint.updateUI()
      }
    }
  }
}
