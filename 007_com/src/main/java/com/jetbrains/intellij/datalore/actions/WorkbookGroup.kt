/*
 * Offers one OpenWorkbookAction per workbook that the project's WorkbookService lists, and enables
 * the group only when the inherited check passes and that list is non-empty.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.services.WorkbookService

internal class WorkbookGroup : AuthorizedActionGroup() {
    override fun isEnabled(e: AnActionEvent): Boolean {
        return super.isEnabled(e) && getChildren(e).isNotEmpty()
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // With no event or no project there are no children, which also disables the group.
        val project = e?.project ?: return emptyArray()
        val workbooks = WorkbookService.getInstance(project).createdWorkbooks
        return workbooks.map { OpenWorkbookAction(it) }.toTypedArray()
    }
}
