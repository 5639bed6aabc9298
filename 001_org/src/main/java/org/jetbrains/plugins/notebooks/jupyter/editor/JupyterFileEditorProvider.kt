/*
 * Opens Jupyter notebook files in a custom text editor whose concrete type each subclass supplies.
 * createEditor swaps the incoming file for its counterpart in the "notebook" file system, builds
 * the editor, and stores the editor and notebook file on the incoming file. It then notifies the
 * JupyterCustomizer, redraws Jupyter line breakpoints, refreshes inline variables and adds a
 * document listener. disposeEditor sends the matching dispose notice to the customizer.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.fileEditor.impl.text.TextEditorState
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointManager
import org.jdom.Element
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugCellIdManager
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineService

abstract class JupyterFileEditorProvider : FileEditorProvider, DumbAware {

  /**
   * Looks the file system up by its protocol name on each call instead of caching it.
   */
  private fun notebookFileSystem(): VirtualFileSystem = VirtualFileManager.getInstance().getFileSystem("notebook")

  abstract fun createJupyterFileEditor(project: Project, file: NotebookVirtualFile): TextEditor

  final override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // The non-null cast fails with an exception if the same path does not resolve to a
    // NotebookVirtualFile in that file system.
    val notebookFile = notebookFileSystem().findFileByPath(file.path) as NotebookVirtualFile
    val editor = createJupyterFileEditor(project, notebookFile)

    moveCaret(project, editor)

    JupyterCustomizer.getInstance().onEditorCreated(editor.editor, notebookFile.notebook)

    // The editor and notebook file are stored on the incoming file, not on the notebook file, so
    // later code holding the incoming file can reach both.
    file.putUserData(JUPYTER_EDITOR_KEY, editor.editor)
    file.putUserData(NOTEBOOK_VIRTUAL_FILE_KEY, notebookFile)

    initDebuggerListener(project, editor, notebookFile)
    return editor
  }

  /**
   * Only TextEditor instances get the customizer's dispose notice, which pairs with the
   * onEditorCreated call in createEditor.
   */
  override fun disposeEditor(editor: FileEditor) {
    super.disposeEditor(editor)
    if (editor is TextEditor) {
      JupyterCustomizer.getInstance().onEditorDispose(editor.editor)
    }
  }

  private fun moveCaret(project: Project, textEditor: TextEditor) {
    // Later on the EDT, place the caret at the selection offset of the first cell if the editor is still valid
    ApplicationManager.getApplication().invokeLater {
      // The read action covers reading the cells and the document while the caret offset is
      // computed.
      ReadAction.run<Throwable> {
        // The editor may already be disposed by the time this deferred task runs, so the task does
        // nothing in that case.
        if (!textEditor.isValid) return@run
        // With no cells, or no offset for the first cell, the caret is left where it is.
        getCells(project, textEditor)
          ?.firstOrNull()
          ?.let { getCellSelectionOffset(it) }
          ?.let { offset ->
            textEditor.editor.run {
              caretModel.primaryCaret.moveToOffset(offset)
            }
          }
      }
    }
  }

  private fun initDebuggerListener(project: Project, editor: TextEditor, notebookSourceFile: NotebookVirtualFile) {
    // Breakpoints and inline variables are refreshed once, when the editor is created; the
    // listener added below reacts to later edits.
    updateBreakpointsUI(project, notebookSourceFile)
    JupyterInlineService.getInstance(project).updateEditor(notebookSourceFile, editor.editor)
    editor.editor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        // Debug cell positions are only tracked while this notebook is being debugged
        if (isUnderDebugger(project, notebookSourceFile)) {
          JupyterDebugCellIdManager.getInstance(project).updatePositions(project, notebookSourceFile)
        }
      }
    })
  }

  private fun updateBreakpointsUI(project: Project, notebookSourceFile: NotebookVirtualFile) {
    // The cast to the implementation class is needed to reach its line breakpoint manager.
    val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager as XBreakpointManagerImpl
    val lineBreakpointManager: XLineBreakpointManager = breakpointManager.getLineBreakpointManager()

    // Breakpoints are looked up on the document of the origin file, so nothing happens if that
    // file has no document.
    notebookSourceFile
      .originFile
      .let { FileDocumentManagerImpl.getInstance().getDocument(it) }
      ?.let { lineBreakpointManager.getDocumentBreakpoints(it) }
      ?.forEach {
        // Breakpoints of any other type are left as they are.
        if (it.type.id == "jupyter-line") {
          val breakpoint = it as XLineBreakpointImpl<*>
          // The current highlighter is disposed before updateUI asks the breakpoint to refresh its
          // UI.
          breakpoint.highlighter?.dispose()
          breakpoint.updateUI()
        }
      }
  }

  override fun accept(project: Project, file: VirtualFile): Boolean = file.fileType == JupyterFileType

  override fun getEditorTypeId(): String = "jupyter-editor"

  /**
   * The platform's default editor is hidden for files this provider accepts.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

  /**
   * The saved element is ignored, and every call returns a fresh default TextEditorState.
   */
  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    return TextEditorState()
  }
}
