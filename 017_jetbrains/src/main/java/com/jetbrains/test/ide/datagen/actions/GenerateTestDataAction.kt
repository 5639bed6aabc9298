/*
 * Offers a popup of test data generator actions for the current editor, titled from the bundle.
 */
package com.jetbrains.test.ide.datagen.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.test.ide.datagen.DatagenBundle

class GenerateTestDataAction : AnAction(DatagenBundle.message("popup.title.generate.test.data")) {

    /**
     * Runs update on a background thread, where it checks only the editor's caret offset.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        // The group is built with showTitle false, so the popup title stands in for the group's
        // separator label.
        JBPopupFactory.getInstance().createActionGroupPopup(
            DatagenBundle.message("popup.title.generate.test.data"),
            GenerateTestDataActionGroup(false),
            e.dataContext,
            JBPopupFactory.ActionSelectionAid.NUMBERING,
            true).showInBestPositionFor(e.dataContext)
    }

    override fun update(e: AnActionEvent) {
        val editor = e.getData(CommonDataKeys.EDITOR)
        // Enabled only when the context holds an editor with a non-negative caret offset.
        e.presentation.isEnabled = editor != null && editor.caretModel.offset >= 0
    }
}
