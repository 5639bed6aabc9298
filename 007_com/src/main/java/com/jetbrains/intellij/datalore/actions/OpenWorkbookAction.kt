/*
 * Menu entry labelled with a workbook's name; choosing it opens that workbook's URL in the
 * browser.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.models.WorkbookInfo

import java.net.URI

class OpenWorkbookAction(private val myWorkbookInfo: WorkbookInfo) : AnAction(myWorkbookInfo.name) {

    override fun actionPerformed(e: AnActionEvent) {
        // The URI constructor throws URISyntaxException if the stored url is malformed.
        BrowserUtil.browse(URI(myWorkbookInfo.url))
    }

    companion object {

        private val LOG = Logger.getInstance(OpenWorkbookAction::class.java)
    }
}
