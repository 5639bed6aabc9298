/*
 * Helpers that pull data out of an action event: an action registered under a class's simple name,
 * the current editor, and the notebook file shown in the focused editor.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

fun getAction(cls: Class<*>): AnAction = ActionManager.getInstance().getAction(cls.simpleName)

fun AnActionEvent.getEditor(): Editor? = dataContext.getData(PlatformDataKeys.EDITOR)

fun getNotebookFile(e: AnActionEvent): NotebookVirtualFile? {
  // The safe casts return null when the focused file editor is not a text editor or its file is
  // not a notebook file.
  val editor = e.dataContext.getData(PlatformDataKeys.FILE_EDITOR) as? TextEditor
  return editor?.file as? NotebookVirtualFile
}
