/*
 * Base editor action for a single generator: when invoked, it calls generate and writes the result
 * into the current editor inside an undoable write command. update shows name as the menu text and
 * enables the action only when an editor is present. insertText replaces the selection if there is
 * one, otherwise it inserts at the selection start, then moves the caret past the new text.
 */
package com.jetbrains.test.ide.datagen.generators

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.datagen.DatagenBundle
import com.jetbrains.test.ide.datagen.checkForUpdateAsync

abstract class TestDataGeneratorAction : AnAction() {
    abstract val name: String

    abstract fun generate(): String

    /** Variable name which can be used in velocity templates in Custom Generators group */
    abstract val velocityVariableName: String

    /**
     * Presentation updates run on a background thread, so update must not depend on the EDT.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    private fun insertText(project: Project, editor: Editor, text: String) {
        WriteCommandAction.runWriteCommandAction(project, DatagenBundle.message("command.name.generate.data"), null, {
            // With no selection, selectionStart equals the caret offset, so one offset serves both
            // branches.
            val offset = editor.selectionModel.selectionStart
            if (editor.selectionModel.hasSelection()) {
                editor.document.replaceString(offset, editor.selectionModel.selectionEnd, text)
            } else {
                editor.document.insertString(offset, text)
            }
            // For example, offset 10 and text "Alice" leave the caret at 15, right after the
            // inserted text.
            editor.caretModel.moveToOffset(offset + text.length)
        })
    }

    /** This method should not be overridden, override generate instead, it should return the generated text */
    final override fun actionPerformed(e: AnActionEvent) {
        // Runs before the project and editor checks, so it happens even when nothing gets
        // inserted.
        checkForUpdateAsync()
        val project = e.project ?: return
        val editor: Editor = e.getData(CommonDataKeys.EDITOR) ?: return
        insertText(project, editor, generate())
    }

    /** This method should not be overridden, override name instead */
    final override fun update(e: AnActionEvent) {
        e.presentation.text = name
        val editor: Editor? = e.getData(CommonDataKeys.EDITOR)
        // Without an editor in the event data, the action stays visible but disabled.
        e.presentation.isEnabled = editor != null && editor.caretModel.offset >= 0
    }
}
