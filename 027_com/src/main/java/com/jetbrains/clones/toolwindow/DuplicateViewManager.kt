/*
 * Manages the project's bottom tool window for duplicate code and adds one tab for each reported
 * clone group. showClonesData looks up or registers the window, resets it to hidden and
 * unavailable, and then makes it available again. Once the window is shown, it builds a panel over
 * the main fragment followed by its duplicates and adds that panel as the selected tab. A listener
 * added at registration makes the window unavailable again when its last tab is removed. Callers
 * get the instance as a project service.
 */
package com.jetbrains.clones.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.jetbrains.clones.configuration.DuplicatesBundle
import com.jetbrains.clones.structures.TextClone

open class DuplicateViewManager(val project: Project) {
    private fun registerToolwindow(): ToolWindow {
        // The window is registered on first use. Because canWorkInDumbMode is false, it is
        // unavailable while the project is indexing.
        val window = ToolWindowManager.getInstance(project).registerToolWindow(
            RegisterToolWindowTask(
                id = "Duplicates",
                anchor = ToolWindowAnchor.BOTTOM,
                icon = AllIcons.Toolwindows.ToolWindowDuplicates,
                stripeTitle = DuplicatesBundle.messagePointer("duplicate.toolwindow.id"),
                canWorkInDumbMode = false,
            )
        )
        window.contentManager.addContentManagerListener(object : ContentManagerListener {
            // Hide the tool window once its last tab is closed
            override fun contentRemoved(event: ContentManagerEvent) {
                if (window.contentManager.contentCount == 0) {
                    window.setAvailable(false)
                }
            }
        })
        return window
    }

    fun showClonesData(report: TextClone) {
        val toolWindow = getWindow()
        toolWindow.setAvailable(true)
        // The tab is built inside this callback, so it is created only after the window has been
        // shown.
        toolWindow.show {
            // The panel is created inside a write-intent read action, and the action's result
            // becomes the tab content.
            val content = WriteIntentReadAction.compute<Content, Throwable> {
                ShowAllDuplicatesPanel(project, listOf(report.main) + report.duplicates)
                    .let { panel ->
                        val lines = report.main.lines
                        val fileName = report.main.file.presentableName
                        // The tab title combines the main fragment's file name with the first and
                        // last values of its lines.
                        val toolWindowId = DuplicatesBundle.message(
                            "duplicate.toolwindow.class",
                            fileName,
                            lines.first,
                            lines.last
                        )
                        toolWindow.contentManager.factory
                            .createContent(panel, toolWindowId, false)
                            .also {
                                it.setPreferredFocusableComponent(panel.getPreferredFocusableComponent())
                                // The panel is registered as the tab's disposer, so closing the
                                // tab disposes the panel.
                                it.setDisposer(panel)
                                it.setShouldDisposeContent(true)
                            }
                    }
            }
            // The content is added before it is selected, because selection applies to content the
            // manager already holds.
            toolWindow.contentManager.addContent(content)
            toolWindow.contentManager.setSelectedContent(content)
        }
    }

    private fun getWindow(): ToolWindow =
        (ToolWindowManager.getInstance(project).getToolWindow("Duplicates") ?: registerToolwindow())
            .also {
                // Every lookup resets the window to hidden and unavailable. showClonesData then
                // makes it available again before showing it.
                it.hide()
                it.setAvailable(false)
            }

    companion object {
        fun getInstance(project: Project): DuplicateViewManager = project.service()
    }
}
