/*
 * Mirrors the inlays of one editor into another for as long as the given lifetime lasts. The
 * constructor first subscribes to the source inlay model, then copies the block inlays already in
 * the whole document. After that, each addition is copied, each removal disposes the matching
 * copy, and each update is handled as a removal followed by an addition. The map links every
 * source inlay to its copy, so a removal can find the copy to dispose.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.InlayModel
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.util.lifetime.Lifetime

internal class EditorInlaySynchronizer(from: EditorEx, val to: EditorEx, lifetime: Lifetime) : InlayModel.Listener {

    private val map = mutableMapOf<Inlay<*>, Inlay<*>>()

    init {
        from.inlayModel.addListener(this, lifetime.createNestedDisposable())
        from.inlayModel.getBlockElementsInRange(0, from.document.textLength).forEach { copy(it) }
    }

    override fun onAdded(inlay: Inlay<*>) = copy(inlay)

    /**
     * Re-creating the copy makes it take the inlay's current offset, properties and renderer
     * instead of patching the old copy.
     */
    override fun onUpdated(inlay: Inlay<*>) = onRemoved(inlay).also { onAdded(inlay) }

    override fun onUpdated(inlay: Inlay<*>, changeFlags: Int) = onUpdated(inlay)

    override fun onRemoved(inlay: Inlay<*>) {
        // Returns null for inlays that were never copied, such as invalid ones, so nothing is
        // disposed for them.
        map.remove(inlay)?.dispose()
    }

    private fun copy(inlay: Inlay<*>) {
        // Invalid inlays get no copy and no map entry.
        if (!inlay.isValid) return
        val properties = inlay.properties
        val inlayCopy = when (inlay.placement) {
            Inlay.Placement.BELOW_LINE,
            Inlay.Placement.ABOVE_LINE -> to.inlayModel.addBlockElement(inlay.offset, properties, inlay.renderer)
            Inlay.Placement.INLINE -> to.inlayModel.addInlineElement(inlay.offset, properties, inlay.renderer)
            Inlay.Placement.AFTER_LINE_END -> to.inlayModel.addAfterLineEndElement(inlay.offset, properties, inlay.renderer)
        }
        map[inlay] = inlayCopy
    }
}
