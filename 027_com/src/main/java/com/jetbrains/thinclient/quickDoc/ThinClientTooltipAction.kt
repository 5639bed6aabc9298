/*
 * Wraps a backend action as an editor tooltip action. Both execute and showAllActions first move
 * the caret to the stored offset, so the work applies there rather than where the caret was.
 * execute builds an action event from the editor's data context and hands it to the BackendAction
 * made from the given id. showAllActions instead opens the local intention popup for the editor's
 * PSI file.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.TooltipAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rdclient.actions.base.BackendAction
import java.awt.event.InputEvent

class ThinClientTooltipAction(
    backendActionId: String,
    @param:NlsActions.ActionText val actionText: String,
    private val myActualOffset: Int,
) : TooltipAction {
    val action = BackendAction(backendActionId)

    override fun getText(): @NlsActions.ActionText String {
        return actionText
    }

    override fun execute(editor: Editor, event: InputEvent?) {
        editor.caretModel.moveToOffset(myActualOffset)
        // The editor must be an EditorEx, since the data context is read through this cast.
        val actionEvent = AnActionEvent.createFromInputEvent(event, "IntentionMenu", null, (editor as EditorEx).dataContext)
        action.actionPerformed(actionEvent)
    }

    @Suppress("DEPRECATION")
    override fun showAllActions(editor: Editor) {
        editor.caretModel.moveToOffset(myActualOffset)
        // With no project or no PSI file for the document, the caret still moves but no popup
        // opens.
        val project: Project = editor.project ?: return
        val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return
        ShowIntentionActionsHandler().invoke(project, editor, psiFile)
    }
}
