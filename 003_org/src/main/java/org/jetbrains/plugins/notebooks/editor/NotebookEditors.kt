/*
 * Sets up notebook support in a newly created editor, and does nothing unless the editor's
 * document maps to a file that BackedNotebookVirtualFile.takeIfBacked accepts. It then installs
 * each component in a fixed order, because later steps read what earlier ones registered. In
 * particular, the markdown manager needs the cell lines and the inlay manager to be present first.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterEditorInitializationFlag
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterIntervalPointerChangeListener
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.colorThemes.JupyterThemeManager
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineService
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.setMode
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLinesProvider
import org.jetbrains.plugins.notebooks.visualization.NotebookEditorAppearanceProvider
import org.jetbrains.plugins.notebooks.visualization.outputs.impl.ResizeHandlebarUpdater
import org.jetbrains.plugins.notebooks.editor.ui.NotebookCellMarkerDecorator

fun onNotebookFileEditorCreated(editor: EditorImpl) {
  // Editors whose document has no backing file, or whose file is not a backed notebook, are left
  // untouched.
  val vFile = FileDocumentManager.getInstance().getFile(editor.document) ?: return
  val notebookFile = BackedNotebookVirtualFile.takeIfBacked(vFile) ?: return

  NotebookCellLinesProvider.install(editor)
  NotebookEditorNotebookCellLines.install(editor)
  JupyterIntervalPointerChangeListener.install(editor)
  NotebookEditorAppearanceProvider.install(editor)
  NotebookCellInlayManager.install(editor)
  JupyterNotebookGutterManager.install(editor)
  // The non-null assertion relies on the inlay manager that is installed just above.
  NotebookCellInlayManager.get(editor)!!.addJupyterListeners()
  // This call is made for its side effect. The first get builds the markdown manager, subscribes
  // it to pointer, execution, mode and caret events, and pushes markdown inlays. It throws
  // AssertionError when no inlay manager is registered, so it must stay after
  // NotebookCellInlayManager.install.
  NotebookMarkdownEditorManager.get(editor)
  editor.installNotebookModeManagement()
  NotebookCellMarkerDecorator.attach(editor)
  editor.installNotebookMouseManager()
  editor.installNotebookContextMenuMouseManager()
  setMode(NotebookEditorMode.COMMAND)
  JupyterThemeManager.installThemeManager(editor)
  NotebookEditorCreatedCallback.call(editor)
  ResizeHandlebarUpdater.ensureInstalled()
  // The inline service is the only step here that also receives the notebook file found above.
  JupyterInlineService.install(editor, notebookFile)
  // This flag is installed last, after every other component.
  JupyterEditorInitializationFlag.install(editor)
}
