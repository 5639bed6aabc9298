/*
 * Converts editor inlays whose renderer carries an inlay presentation into protocol highlighter
 * models. accept filters range markers down to inlays whose renderer type and placement are
 * allowed for the session, and createModel then pulls the presentation out of the renderer, turns
 * the placement into constraints and converts the presentation tree through toModel. One IntRef
 * counter is threaded through that recursion to number mouse-event wrappers. Any node that cannot
 * be converted, anywhere in the tree, makes the whole conversion return null, so no partial model
 * is built.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.BlockInlayRenderer
import com.intellij.codeInsight.hints.InlineInlayRenderer
import com.intellij.codeInsight.hints.presentation.CenteredInsetValueProvider
import com.intellij.codeInsight.hints.presentation.ChangeOnClickPresentation
import com.intellij.codeInsight.hints.presentation.ChangeOnHoverPresentation
import com.intellij.codeInsight.hints.presentation.DynamicDelegatePresentation
import com.intellij.codeInsight.hints.presentation.DynamicInsetPresentation
import com.intellij.codeInsight.hints.presentation.IconPresentation
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.InsetPresentation
import com.intellij.codeInsight.hints.presentation.LineCenteredInset
import com.intellij.codeInsight.hints.presentation.MenuOnClickPresentation
import com.intellij.codeInsight.hints.presentation.MouseHandlingPresentation
import com.intellij.codeInsight.hints.presentation.OnClickPresentation
import com.intellij.codeInsight.hints.presentation.OnHoverPresentation
import com.intellij.codeInsight.hints.presentation.PillWithBackgroundPresentation
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.codeInsight.hints.presentation.RecursivelyUpdatingRootPresentation
import com.intellij.codeInsight.hints.presentation.RoundCornersInsetValueProvider
import com.intellij.codeInsight.hints.presentation.RoundWithBackgroundBorderedPresentation
import com.intellij.codeInsight.hints.presentation.RoundWithBackgroundPresentation
import com.intellij.codeInsight.hints.presentation.ScaleAwareIconPresentation
import com.intellij.codeInsight.hints.presentation.ScaledContainerPresentation
import com.intellij.codeInsight.hints.presentation.ScaledIconPresentation
import com.intellij.codeInsight.hints.presentation.ScaledInsetPresentation
import com.intellij.codeInsight.hints.presentation.SequencePresentation
import com.intellij.codeInsight.hints.presentation.SpacePresentation
import com.intellij.codeInsight.hints.presentation.StatefulPresentation
import com.intellij.codeInsight.hints.presentation.StaticDelegatePresentation
import com.intellij.codeInsight.hints.presentation.TextInlayPresentation
import com.intellij.codeInsight.hints.presentation.TextInsetValueProvider
import com.intellij.codeInsight.hints.presentation.TextMetricsStorageCheckpointPresentation
import com.intellij.codeInsight.hints.presentation.TextPlaceholderPresentation
import com.intellij.codeInsight.hints.presentation.WithAttributesPresentation
import com.intellij.codeInsight.hints.presentation.WithCursorOnHoverPresentation
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.editor.impl.InlayModelImpl
import com.intellij.openapi.util.IntRef
import com.intellij.refactoring.rename.inplace.SelectableInlayPresentation
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.ide.model.AttributesFlagsModel
import com.jetbrains.rd.ide.model.BlockConstrainsModel
import com.jetbrains.rd.ide.model.CenteredDynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.ChangeOnMouseEventPresentationModel
import com.jetbrains.rd.ide.model.ConstrainedInlayHighlighterModel
import com.jetbrains.rd.ide.model.DynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.HorizontalConstraintsModel
import com.jetbrains.rd.ide.model.IconPresentationModel
import com.jetbrains.rd.ide.model.InlayConstraintsModel
import com.jetbrains.rd.ide.model.InlayPaddingModel
import com.jetbrains.rd.ide.model.InlayPresentationModel
import com.jetbrains.rd.ide.model.InlayRoundedCornersModel
import com.jetbrains.rd.ide.model.InsetPresentationModel
import com.jetbrains.rd.ide.model.LineCenteredInsetModel
import com.jetbrains.rd.ide.model.PillWithBackgroundPresentationModel
import com.jetbrains.rd.ide.model.RootPresentationModel
import com.jetbrains.rd.ide.model.RoundCornersDynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.RoundWithBackgroundBorderedPresentationModel
import com.jetbrains.rd.ide.model.RoundWithBackgroundPresentationModel
import com.jetbrains.rd.ide.model.ScaleAwareIconPresentationModel
import com.jetbrains.rd.ide.model.ScaledContainerPresentationModel
import com.jetbrains.rd.ide.model.ScaledIconPresentationModel
import com.jetbrains.rd.ide.model.ScaledInsetPresentationModel
import com.jetbrains.rd.ide.model.SequencePresentationModel
import com.jetbrains.rd.ide.model.SpacePresentationModel
import com.jetbrains.rd.ide.model.StaticDelegatePresentationModel
import com.jetbrains.rd.ide.model.TextDynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.TextInlayPresentationModel
import com.jetbrains.rd.ide.model.TextMetricsStorageCheckpointPresentationModel
import com.jetbrains.rd.ide.model.TextPlaceholderPresentationModel
import com.jetbrains.rd.ide.model.WithAttributesPresentationModel
import com.jetbrains.rd.ide.model.WithCursorOnHoverPresentationModel
import com.jetbrains.rd.platform.colors.toModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendRangeMarkerModelCreator

/**
 * Range-marker model creator for inlays that are drawn through presentations.
 */
class BackendInlayWithPresentationModelCreator : BackendRangeMarkerModelCreator {
  /**
   * Range markers that are not inlays are rejected here; inlays go to the shared renderer and
   * placement check.
   */
  override fun accept(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): Boolean {
    val inlay = rangeMarker as? Inlay<*> ?: return false
    return isPresentationInlayAccepted(inlay, contributor.appSession)
  }

  /**
   * The unchecked cast means this must only receive markers that accept approved, because any
   * other marker throws ClassCastException.
   */
  override fun createModel(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): HighlighterModel? {
    val inlay = rangeMarker as Inlay<*>
    // Renderers other than these three, or a renderer with no presentation, give no model.
    val presentation = when (val renderer = inlay.renderer) {
                         is InlineInlayRenderer -> renderer.cachedPresentation
                         is BlockInlayRenderer -> renderer.cachedPresentation
                         is PresentationRenderer -> renderer.presentation
                         else -> null
                       } ?: return null

    // The first flag marks end-of-line for horizontal constraints and above-line for block
    // constraints; only block constraints carry the show-when-folded flag.
    val inlayConstraintsModel: InlayConstraintsModel = when (inlay.placement) {
      Inlay.Placement.INLINE -> HorizontalConstraintsModel(false, inlay.properties.priority, inlay.isRelatedToPrecedingText)
      Inlay.Placement.AFTER_LINE_END -> HorizontalConstraintsModel(true, inlay.properties.priority, inlay.isRelatedToPrecedingText)
      Inlay.Placement.ABOVE_LINE -> BlockConstrainsModel(true, InlayModelImpl.showWhenFolded(inlay),
                                                         inlay.properties.priority, inlay.isRelatedToPrecedingText)
      Inlay.Placement.BELOW_LINE -> BlockConstrainsModel(false, InlayModelImpl.showWhenFolded(inlay),
                                                         inlay.properties.priority, inlay.isRelatedToPrecedingText)
    }

    // A recursively updating root is unwrapped to its content; if the content cannot be converted,
    // the root itself is tried. Each call here starts a fresh id counter, and a null result drops
    // the inlay.
    val rootPresentationModel = RootPresentationModel((presentation as? RecursivelyUpdatingRootPresentation)?.content?.toModel() ?: presentation.toModel() ?: return null)

    // The model reuses the inlay's own range-marker id, greedy flags and offsets. The document
    // version is cast, so a contributor whose version is not an AbstractDocumentVersion throws
    // here.
    return ConstrainedInlayHighlighterModel(rootPresentationModel, inlayConstraintsModel, 0, true,
                                            contributor.documentVersion as AbstractDocumentVersion, rangeMarker.isGreedyToLeft,
                                            rangeMarker.isGreedyToRight,
                                            false, null, null, (inlay as RangeMarkerEx).id, PROPERTIES, inlay.startOffset,
                                            inlay.endOffset)
  }

  companion object {
    private val LOG = Logger.getInstance(BackendInlayWithPresentationModelCreator::class.java)

    /**
     * Default properties built once under one fixed key and shared by every inlay model this
     * creator makes.
     */
    private val PROPERTIES = BackendHighlighterRegistrationsHost.createDefaultProperties("IJ.INLAY")

    /**
     * Since && binds tighter than ||, this reads as: inline renderers always; presentation
     * renderers for INLINE or AFTER_LINE_END, or for any placement when block transfer is on;
     * block renderers only when block transfer is on. For example, a PresentationRenderer placed
     * ABOVE_LINE passes only for a controller session.
     */
    fun isPresentationInlayAccepted(inlay: Inlay<*>, session: ClientAppSession): Boolean {
      return inlay.renderer is InlineInlayRenderer || (inlay.renderer is PresentationRenderer) &&
             (shouldTransferBlockInlays(session) || inlay.placement == Inlay.Placement.INLINE || inlay.placement == Inlay.Placement.AFTER_LINE_END)
             || (inlay.renderer is BlockInlayRenderer && shouldTransferBlockInlays(session))
    }

    /**
     * Block inlays are transferred only to the controller session.
     */
    private fun shouldTransferBlockInlays(session: ClientAppSession) = session.isController

    /**
     * Converts depth-first, and the first matching branch wins, so a presentation that matches an
     * earlier branch never reaches the plain delegate branches near the end. Every `?: return
     * null` exits the whole function, even inside the inline map lambda, so one unsupported leaf
     * makes the entire tree null. nextId is shared, mutable state across all recursive calls.
     */
    internal fun InlayPresentation.toModel(nextId: IntRef = IntRef()): InlayPresentationModel? = when (this) {
      is TextInlayPresentation -> TextInlayPresentationModel(isSmall, text)
      is SequencePresentation -> SequencePresentationModel(presentations.map { it.toModel(nextId) ?: return null })
      is TextPlaceholderPresentation -> TextPlaceholderPresentationModel(length, small)
      is SpacePresentation -> SpacePresentationModel(width, height)
      is DynamicInsetPresentation -> {
        // The child is converted first; if it fails, the inset itself fails as well.
        val presentation = presentation.toModel(nextId) ?: return null

        // Providers without a dedicated model still give a generic inset model, but their
        // parameters are not sent.
        when (val valueProvider = valueProvider) {
          is CenteredInsetValueProvider -> CenteredDynamicInsetPresentationModel(valueProvider.left, presentation)
          is TextInsetValueProvider -> TextDynamicInsetPresentationModel(valueProvider.isSmall, presentation)
          is RoundCornersInsetValueProvider -> RoundCornersDynamicInsetPresentationModel(valueProvider.rightCornerRadius, presentation)
          else -> DynamicInsetPresentationModel(presentation)
        }
      }
      is WithAttributesPresentation -> {
        // The qualified receiver reads the flags of the attributes presentation being converted.
        val flags = this@toModel.flags
        // The attributes key travels by its external name, together with the three flags.
        WithAttributesPresentationModel(textAttributesKey.externalName,
                                        AttributesFlagsModel(flags.skipEffects, flags.skipBackground, flags.isDefault),
                                        presentation.toModel(nextId) ?: return null)
      }
      is PillWithBackgroundPresentation -> PillWithBackgroundPresentationModel(backgroundAlpha,
                                                                               presentation.toModel(nextId) ?: return null)
      is RoundWithBackgroundPresentation -> RoundWithBackgroundPresentationModel(backgroundAlpha,
                                                                                 presentation.toModel(nextId) ?: return null)
      is RoundWithBackgroundBorderedPresentation -> RoundWithBackgroundBorderedPresentationModel(borderWidth,
                                                                                                 presentation.toModel(nextId) ?: return null)
      is InsetPresentation -> InsetPresentationModel(left, right, top, down, presentation.toModel(nextId) ?: return null)
      is ScaledIconPresentation -> ScaledIconPresentationModel(icon.toModel() ?: return null, isSmall)
      is IconPresentation -> IconPresentationModel(icon.toModel() ?: return null)
      is WithCursorOnHoverPresentation -> WithCursorOnHoverPresentationModel(cursor.toModel() ?: return null,
                                                                             presentation.toModel(nextId) ?: return null)
      is ChangeOnClickPresentation, is ChangeOnHoverPresentation, is MouseHandlingPresentation, is OnHoverPresentation,
      is OnClickPresentation, is MenuOnClickPresentation, is SelectableInlayPresentation, is StatefulPresentation -> {
        // Mouse-handling wrappers are reduced to the presentation they wrap. A type in this group
        // that is neither stateful nor a static or dynamic delegate returns null and drops the
        // whole tree.
        val wrapperPresentation: InlayPresentation = when (this) {
          is StatefulPresentation -> presentation
          is StaticDelegatePresentation -> presentation
          is DynamicDelegatePresentation -> delegate
          else -> return null
        }
        // The id is taken and advanced before the child is converted, so ids follow pre-order. For
        // example, Sequence[OnClick(text), OnHover(OnClick(text))] numbers the wrappers 0, 1 and 2
        // from left to right and outer before inner.
        val id = nextId.get()
        nextId.inc()
        ChangeOnMouseEventPresentationModel(id, wrapperPresentation.toModel(nextId) ?: return null)
      }
      is ScaledInsetPresentation -> {
        // Same fields as the plain inset, sent as a separate scaled model type.
        ScaledInsetPresentationModel(left, right, top, down, presentation.toModel(nextId) ?: return null)
      }
      is ScaledContainerPresentation -> {
        // Padding, rounded corners and background are optional, so an absent value stays null in
        // the model instead of failing the conversion.
        ScaledContainerPresentationModel(
          padding?.let { InlayPaddingModel(it.left, it.right, it.top, it.bottom) },
          roundedCorners?.let { InlayRoundedCornersModel(it.arcWidth, it.arcHeight) },
          background?.let { color -> color.toModel() },
          backgroundAlpha,
          presentation.toModel(nextId) ?: return null)
      }
      is LineCenteredInset -> {
        // Only the wrapped child is sent; if it fails, this node fails too.
        LineCenteredInsetModel(presentation.toModel(nextId) ?: return null)
      }
      is ScaleAwareIconPresentation -> {
        // An icon that cannot be converted fails the node, and with it the whole tree.
        ScaleAwareIconPresentationModel(icon.toModel() ?: return null, fontShift)
      }
      is TextMetricsStorageCheckpointPresentation -> {
        // The checkpoint adds no fields of its own; only its child is converted.
        TextMetricsStorageCheckpointPresentationModel(presentation.toModel(nextId) ?: return null)
      }

      is StaticDelegatePresentation -> StaticDelegatePresentationModel(presentation.toModel(nextId) ?: return null)
      is DynamicDelegatePresentation -> StaticDelegatePresentationModel(delegate.toModel(nextId) ?: return null)

      else -> {
        // Unknown presentations are logged only at trace level, and the null result discards the
        // whole inlay's model.
        LOG.trace("Unsupported presentation $this")
        return null
      }
    }
  }
}
