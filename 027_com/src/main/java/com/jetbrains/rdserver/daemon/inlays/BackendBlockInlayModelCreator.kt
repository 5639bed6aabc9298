/*
 * Builds protocol models for block inlays rendered by Swing components, and registers a
 * transferable control for each component. The control goes into the BlockInlayComponentsModel
 * extension of the protocol markup model, keyed by the range marker id and tied to the inlay's
 * lifetime. BackendBlockInlayTransferManager extensions are tried first. If none applies, a
 * wrapper that reports the component's sizes is sent by direct transfer. When no control can be
 * produced, no model is returned, so a model is never sent without its component.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.openapi.editor.ComponentInlayAlignment
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.editor.impl.EditorEmbeddedComponentManager.FullEditorWidthRenderer
import com.intellij.openapi.util.Key
import com.intellij.ui.RemoteTransferUIManager
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.rd.ide.editor.markup.getExtension
import com.jetbrains.rd.ide.model.BlockInlayComponentsModel
import com.jetbrains.rd.ide.model.BlockInlayHighlighterModel
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendRangeMarkerModelCreator
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import com.jetbrains.rdserver.lux.util.isDirectTransferAvailable

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension

import java.util.function.IntSupplier

import javax.swing.JComponent
import javax.swing.JPanel

class BackendBlockInlayModelCreator : BackendRangeMarkerModelCreator {
  override fun accept(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): Boolean {
    // These renderer checks match the two component branches in createModel.
    return rangeMarker is IntSupplier && rangeMarker is Inlay<*> && (rangeMarker.renderer is JComponent || rangeMarker.renderer is ComponentInlayRenderer)
  }

  override fun createModel(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): HighlighterModel? {
    val blockInlaysModel = contributor.protocolMarkupModel.getExtension(KEY)
    val inlay = rangeMarker as Inlay<*>
    val renderer = inlay.renderer
    // An inlay spans the full editor width if its renderer is a FullEditorWidthRenderer, or a
    // ComponentInlayRenderer aligned to the viewport width or X span.
    val hasFullEditorWidth =
      renderer is FullEditorWidthRenderer || (renderer is ComponentInlayRenderer && renderer.alignment in VIEWPORT_WIDTH_ALIGNMENTS)
    val showAbove = inlay.placement == Inlay.Placement.ABOVE_LINE
    val priority = inlay.properties.priority
    val focusWhenShown = RemoteTransferUIManager.isFocusWhenShown(inlay)
    val relatesToPrecedingText = inlay.isRelatedToPrecedingText
    val model = BlockInlayHighlighterModel(
      showAbove, hasFullEditorWidth, priority, focusWhenShown, relatesToPrecedingText, 0, true,
      contributor.documentVersion, rangeMarker.isGreedyToLeft,
      rangeMarker.isGreedyToRight, false, null, null, (inlay as RangeMarkerEx).id, PROPERTIES,
      rangeMarker.getStartOffset(), rangeMarker.getEndOffset()
    )
    // If a control is already registered under this id, the model is returned without building a
    // second component.
    if (blockInlaysModel.blockInlayComponents.containsKey(rangeMarker.id)) {
      return model
    }
    // The storage lifetime scopes both the wrapper attachment and the entry added to
    // blockInlayComponents.
    val inlayLifetime = contributor.storage.getLifetime(rangeMarker as RangeMarkerEx)
    // A JComponent renderer contributes its first child rather than itself, so a renderer with no
    // children yields null and the method returns null.
    val component = when (val itemRenderer = inlay.renderer) {
      is JComponent -> itemRenderer.components.takeIf { it.isNotEmpty() }?.let { it.first() as JComponent }
      is ComponentInlayRenderer -> itemRenderer.component as JComponent
      else -> null
    } ?: return null
    val appSession = contributor.appSession
    // The first extension returning a non-null control wins. Direct transfer is used only when no
    // extension handles the component and the session supports it.
    val control = BackendBlockInlayTransferManager.EP.extensionList
                    .firstNotNullOfOrNull { it.transferComponent(appSession, component, inlayLifetime) }
                  ?: component.takeIf { appSession.isDirectTransferAvailable }
                    ?.let { c -> c.exposeSizePreferences(inlayLifetime) }
                    ?.let { createDirectTransferComponent(inlayLifetime, appSession, it) }
    // A null control makes the method return null here, so nothing is registered and no model is
    // produced.
    control?.let { blockInlaysModel.blockInlayComponents.addUnique(inlayLifetime, rangeMarker.id, it) } ?: return null
    return model
  }

  /**
   * Wraps the component in a panel whose preferred, minimum and maximum sizes are those of its
   * first child. An empty panel falls back to its own sizes.
   */
  private fun Component.exposeSizePreferences(lifetime: Lifetime): Component {
    // Panel reporting the size preferences of the wrapped component
    val wrapper = object : JPanel(BorderLayout()) {
      override fun getPreferredSize(): Dimension = if (componentCount > 0) getComponent(0).preferredSize else super.getPreferredSize()
      override fun getMinimumSize(): Dimension = if (componentCount > 0) getComponent(0).minimumSize else super.getMinimumSize()
      override fun getMaximumSize(): Dimension = if (componentCount > 0) getComponent(0).maximumSize else super.getMaximumSize()
    }
    val component = this
    // The component is added to the wrapper only if the lifetime is still alive, and removed when
    // that lifetime terminates.
    lifetime.bracketIfAlive(
      {
        wrapper.add(component)
      },
      {
        wrapper.remove(component)
      }
    )
    return wrapper
  }

  companion object {
    /**
     * This key locates the BlockInlayComponentsModel extension on the protocol markup model.
     */
    val KEY: Key<BlockInlayComponentsModel> = Key<BlockInlayComponentsModel>("BLOCK_INLAYS_MODEL_EXTENSION_KEY")
    private val VIEWPORT_WIDTH_ALIGNMENTS = setOf(
      ComponentInlayAlignment.FIT_VIEWPORT_WIDTH,
      ComponentInlayAlignment.FIT_VIEWPORT_X_SPAN,
    )
    /**
     * One properties instance, created for "IJ.BLOCK_INLAY", is shared by every block inlay model.
     */
    private val PROPERTIES: HighlighterProperties = BackendHighlighterRegistrationsHost.createDefaultProperties("IJ.BLOCK_INLAY")
  }
}
