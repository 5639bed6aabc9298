/*
 * Shows two code ranges side by side in a read-only diff panel tied to the given parent
 * disposable. Each setter builds diff content for its side under a blocking read action, stores it
 * with its label and marker, and then rebuilds the whole request from both sides. A side that has
 * not been set yet shows empty content with an empty label.
 */
package com.jetbrains.clones.toolwindow

import com.intellij.diff.DiffManager
import com.intellij.diff.contents.DiffContent
import com.intellij.diff.contents.EmptyContent
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.clones.presentation.PreviewPanel

import javax.swing.JComponent

internal class DiffController(val project: Project, parent: Disposable) {
    private val diffPanel = DiffManager.getInstance().createRequestPanel(project, parent, null).apply {
        putContextHints(DiffUserDataKeys.FORCE_READ_ONLY, true)
    }
    private var left = ContentDescriptor()
    private var right = ContentDescriptor()

    val component: JComponent get() = diffPanel.component
    /**
     * These are the markers of the ranges on screen. Each stays null until its side has been set
     * with content that could be created.
     */
    val leftRange: RangeMarker? get() = left.range
    val rightRange: RangeMarker? get() = right.range

    fun setLeft(rangeMarker: RangeMarker, description: @NlsContexts.Label String) {
        val content = runReadActionBlocking { PreviewPanel.createContent(project, rangeMarker) }
        // When content creation returns null, this side keeps its previous descriptor, but the
        // request is still rebuilt below.
        if (content != null) left = ContentDescriptor(content, description, rangeMarker)
        update()
    }

    fun setRight(rangeMarker: RangeMarker, description: @NlsContexts.Label String) {
        val content = runReadActionBlocking { PreviewPanel.createContent(project, rangeMarker) }
        if (content != null) right = ContentDescriptor(content, description, rangeMarker)
        update()
    }

    private fun update() {
        // A new request is built on every change, so an update to one side also resubmits the
        // unchanged other side.
        diffPanel.setRequest(
            SimpleDiffRequest(null, left.content, right.content, left.description, right.description)
        )
    }

    private data class ContentDescriptor(
        val content: DiffContent = EmptyContent(),
        @NlsContexts.Label val description: String = "",
        val range: RangeMarker? = null,
    )
}
