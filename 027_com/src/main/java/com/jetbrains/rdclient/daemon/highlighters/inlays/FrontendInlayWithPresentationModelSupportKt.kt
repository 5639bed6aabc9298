/*
 * Turns inlay presentation models received over the protocol into IntelliJ InlayPresentation trees
 * for the editor, converting each node recursively and giving up on the whole tree when any part
 * cannot be converted. Nodes marked as mouse-aware are wrapped so that clicks and moves are
 * reported back through the markup model's events channel, tagged with the owning highlighter's id
 * and the model node that was hit. Mouse events cross the protocol with placeholder geometry and a
 * component id rather than real coordinates. A range highlighter carries its created inlay in user
 * data, and a helper copies a constrained highlighter model onto new offsets.
 */
package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.codeInsight.hints.presentation.AbstractRoundWithBackgroundPresentation
import com.intellij.codeInsight.hints.presentation.CenteredInsetValueProvider
import com.intellij.codeInsight.hints.presentation.DynamicInsetPresentation
import com.intellij.codeInsight.hints.presentation.IconPresentation
import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.InlayTextMetricsStorage
import com.intellij.codeInsight.hints.presentation.InsetPresentation
import com.intellij.codeInsight.hints.presentation.InsetValueProvider
import com.intellij.codeInsight.hints.presentation.PillWithBackgroundPresentation
import com.intellij.codeInsight.hints.presentation.RoundCornersInsetValueProvider
import com.intellij.codeInsight.hints.presentation.RoundWithBackgroundBorderedPresentation
import com.intellij.codeInsight.hints.presentation.RoundWithBackgroundPresentation
import com.intellij.codeInsight.hints.presentation.ScaleAwarePresentationFactory
import com.intellij.codeInsight.hints.presentation.ScaledIconPresentation
import com.intellij.codeInsight.hints.presentation.SequencePresentation
import com.intellij.codeInsight.hints.presentation.SpacePresentation
import com.intellij.codeInsight.hints.presentation.StaticDelegatePresentation
import com.intellij.codeInsight.hints.presentation.TextInlayPresentation
import com.intellij.codeInsight.hints.presentation.TextInsetValueProvider
import com.intellij.codeInsight.hints.presentation.TextMetricsStorageCheckpointPresentation
import com.intellij.codeInsight.hints.presentation.TextPlaceholderPresentation
import com.intellij.codeInsight.hints.presentation.WithAttributesPresentation
import com.intellij.codeInsight.hints.presentation.WithCursorOnHoverPresentation
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.util.application
import com.jetbrains.rd.ide.model.BaseStaticDelegatePresentationModel
import com.jetbrains.rd.ide.model.CenteredDynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.ChangeOnMouseEventPresentationModel
import com.jetbrains.rd.ide.model.ComponentRect
import com.jetbrains.rd.ide.model.ConstrainedInlayHighlighterModel
import com.jetbrains.rd.ide.model.DynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.IconPresentationModel
import com.jetbrains.rd.ide.model.InlayPresentationModel
import com.jetbrains.rd.ide.model.InlayPresentationMouseEvent
import com.jetbrains.rd.ide.model.InlayWithPresentationEventsModel
import com.jetbrains.rd.ide.model.InsetPresentationModel
import com.jetbrains.rd.ide.model.LineCenteredInsetModel
import com.jetbrains.rd.ide.model.MouseEventModel
import com.jetbrains.rd.ide.model.PillWithBackgroundPresentationModel
import com.jetbrains.rd.ide.model.PointModel
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.ide.model.RoundCornersDynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.RoundWithBackgroundBorderedPresentationModel
import com.jetbrains.rd.ide.model.RoundWithBackgroundPresentationModel
import com.jetbrains.rd.ide.model.ScaleAwareIconPresentationModel
import com.jetbrains.rd.ide.model.ScaledContainerPresentationModel
import com.jetbrains.rd.ide.model.ScaledIconPresentationModel
import com.jetbrains.rd.ide.model.ScaledInsetPresentationModel
import com.jetbrains.rd.ide.model.SequencePresentationModel
import com.jetbrains.rd.ide.model.SpacePresentationModel
import com.jetbrains.rd.ide.model.TextDynamicInsetPresentationModel
import com.jetbrains.rd.ide.model.TextInlayPresentationModel
import com.jetbrains.rd.ide.model.TextMetricsStorageCheckpointPresentationModel
import com.jetbrains.rd.ide.model.TextPlaceholderPresentationModel
import com.jetbrains.rd.ide.model.WithAttributesPresentationModel
import com.jetbrains.rd.ide.model.WithCursorOnHoverPresentationModel
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.platform.util.userData
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toCursor
import java.awt.Point
import java.awt.event.MouseEvent

/**
 * Kept in the highlighter's user data, so it reads null until something assigns an inlay and lives
 * as long as that highlighter object.
 */
var RangeHighlighter.inlay: Inlay<*>? by userData()

/**
 * Each read looks the extension up again under the events-model key for this markup model; the
 * result is the channel that toPresentation fires mouse events on.
 */
val RdMarkupModel.inlayWithPresentationEventsModel: InlayWithPresentationEventsModel
  get() = IFrontendProtocolMarkupExtension.getExtension(
    this,
    InlayEventsModelExtension.INLAY_WITH_PRESENTATION_EVENTS_MODEL_EXTENSION_KEY
  )

/**
 * Recursive test for whether a model subtree contains a mouse-reporting node: a static delegate
 * asks its child, a sequence asks all children, and any other type answers false. Example:
 * Sequence[Text, ChangeOnMouseEvent(Text)] gives true through the sequence branch.
 */
private fun InlayPresentationModel.shouldSendEvents(): Boolean = when (val model = this) {
  is ChangeOnMouseEventPresentationModel -> true
  is BaseStaticDelegatePresentationModel -> model.presentation.shouldSendEvents()
  is SequencePresentationModel -> model.presentations.any { it.shouldSendEvents() }
  else -> false
}

/**
 * Returns a new model with every field copied except the two offsets; the receiver is not
 * modified. Arguments are positional, so their order must match the model constructor's parameter
 * order exactly, or values land in the wrong fields.
 */
fun ConstrainedInlayHighlighterModel.move(startOffset: Int, endOffset: Int) = ConstrainedInlayHighlighterModel(
  presentation,
  constraints,
  layer,
  isExactRange,
  documentVersion,
  isGreedyToLeft,
  isGreedyToRight,
  isThinErrorStripeMark,
  textToHighlight,
  textAttributesKey,
  id,
  properties,
  startOffset,
  endOffset
)

/**
 * Dispatches on the model's runtime type and builds the matching presentation, passing the same
 * metrics storage, highlighter id, events model and scale factory down to every child. The result
 * is null when the type matches no branch or when any nested child converts to null, because each
 * `?: return null` exits this whole call. The bordered variant also yields null unless its child
 * is an AbstractRoundWithBackgroundPresentation. A `when` takes its first matching branch, so if
 * one listed model type extends another, the branch placed higher wins.
 */
internal fun InlayPresentationModel.toPresentation(
  textMetricsStorage: InlayTextMetricsStorage,
  highlighterId: Long,
  inlayEventsModel: InlayWithPresentationEventsModel,
  scaleFactory: ScaleAwarePresentationFactory,
): InlayPresentation? = when (val model = this) {
  is TextInlayPresentationModel -> TextInlayPresentation(textMetricsStorage, model.isSmall, model.text)

  is SequencePresentationModel -> {
    // The `return null` inside the lambda is a non-local return from toPresentation, not from map:
    // one unconvertible child drops the entire sequence rather than just that element.
    SequencePresentation(model.presentations.map {
      it.toPresentation(textMetricsStorage, highlighterId, inlayEventsModel, scaleFactory) ?: return null
    })
  }

  is TextPlaceholderPresentationModel -> TextPlaceholderPresentation(
    model.length,
    textMetricsStorage,
    model.isSmall
  )

  is SpacePresentationModel -> SpacePresentation(model.width, model.height)

  is DynamicInsetPresentationModel -> {
    // The child is built before the wrapper because the centered and round-corner inset providers
    // below need the finished child presentation to compute their values.
    val presentation = model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null
    // The inset provider is chosen by the model's subtype; any other DynamicInsetPresentationModel
    // gets an anonymous provider that relies on the InsetValueProvider interface's default
    // members.
    DynamicInsetPresentation(
      presentation,
      when (model) {
        is CenteredDynamicInsetPresentationModel -> CenteredInsetValueProvider(
          presentation,
          textMetricsStorage,
          model.left
        )

        is TextDynamicInsetPresentationModel -> TextInsetValueProvider(textMetricsStorage, model.isSmall)

        is RoundCornersDynamicInsetPresentationModel -> RoundCornersInsetValueProvider(
          presentation,
          model.rightCornerRadius
        )

        else -> object : InsetValueProvider {}
      }
    )
  }

  is WithAttributesPresentationModel -> WithAttributesPresentation(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null,
    TextAttributesKey.find(model.textAttributes),
    textMetricsStorage.editor,
    WithAttributesPresentation.AttributesFlags()
      .withSkipEffects(model.flags.skipEffects)
      .withSkipBackground(model.flags.skipBackground)
      .withIsDefault(model.flags.isDefault)
  )

  is PillWithBackgroundPresentationModel -> PillWithBackgroundPresentation(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null, null, model.backgroundAlpha
  )

  is RoundWithBackgroundPresentationModel -> RoundWithBackgroundPresentation(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null, 8, 8, null, model.backgroundAlpha
  )

  is RoundWithBackgroundBorderedPresentationModel -> RoundWithBackgroundBorderedPresentation(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) as? AbstractRoundWithBackgroundPresentation
      ?: return null, null, model.borderWidth
  )

  is InsetPresentationModel -> InsetPresentation(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null, model.left, model.right, model.top, model.down
  )

  is ScaledIconPresentationModel -> ScaledIconPresentation(
    textMetricsStorage, model.isSmall, model.icon.fromModel(), textMetricsStorage.editor.component
  )

  is IconPresentationModel -> IconPresentation(
    model.icon.fromModel(), textMetricsStorage.editor.component
  )

  is ChangeOnMouseEventPresentationModel -> {
    // A null child aborts the whole conversion, as in the other wrapper branches.
    val presentation = model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null
    // a nested presentation that already sends events keeps this one silent
    val shouldNotSend = model.presentation.shouldSendEvents()
    // Delegates painting and sizing to the converted child and only adds event reporting on top.
    object : StaticDelegatePresentation(presentation) {
      // Only clicks and moves are reported; every other mouse callback goes straight to the
      // delegate.
      override fun mouseClicked(event: MouseEvent, translated: Point) {
        // The delegate handles the event first, so nested presentations still react before
        // anything is sent.
        super.mouseClicked(event, translated)
        send(event, translated)
      }

      override fun mouseMoved(event: MouseEvent, translated: Point) {
        // Same order as for clicks: delegate first, then report.
        super.mouseMoved(event, translated)
        send(event, translated)
      }

      // Shared by both overrides so the silence check and the payload stay identical for clicks
      // and moves.
      private fun send(event: MouseEvent, translated: Point) {
        // Computed once when the node is built, so the decision does not change for the life of
        // this presentation.
        if (shouldNotSend) return
        // Sends the highlighter id and this exact model node so the receiver can tell which inlay
        // and which node within it was hit; the event and point are converted with the placeholder
        // converters below.
        inlayEventsModel.mouseEvent.fire(
          InlayPresentationMouseEvent(highlighterId, model, event.toModel(), translated.toModel())
        )
      }
    }
  }


  is ScaledInsetPresentationModel -> scaleFactory.inset(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null, model.left, model.right, model.top, model.down
  )

  is ScaledContainerPresentationModel -> scaleFactory.container(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null,
    model.padding?.let { InlayPresentationFactory.Padding(it.left, it.right, it.top, it.bottom) },
    model.roundedCorners?.let { InlayPresentationFactory.RoundedCorners(it.arcWidth, it.arcHeight) },
    model.background?.toColor(),
    model.backgroundAlpha
  )

  is LineCenteredInsetModel -> scaleFactory.lineCentered(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null
  )

  is ScaleAwareIconPresentationModel -> scaleFactory.icon(model.icon.fromModel(), "icon_image", model.fontShift)

  is TextMetricsStorageCheckpointPresentationModel -> TextMetricsStorageCheckpointPresentation(
    textMetricsStorage,
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null
  )

  is WithCursorOnHoverPresentationModel -> WithCursorOnHoverPresentation(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null,
    model.cursor.toCursor(),
    scaleFactory.editor
  )

  is BaseStaticDelegatePresentationModel -> object : StaticDelegatePresentation(
    model.presentation.toPresentation(
      textMetricsStorage,
      highlighterId,
      inlayEventsModel,
      scaleFactory
    ) ?: return null
  ) {}

  else -> null
}

// coordinates and component bounds are not transferred, placeholders are sent instead
private fun MouseEvent.toModel(): MouseEventModel {
  // One rectangle instance fills both bounds fields of the event model.
  val dummyRect = ComponentRect(-1, -1, -1, -1)
  // Event id, modifiers, click count and button are copied; the two -1 arguments sit in the
  // coordinate positions. The last field is the component's id for the current client session, or
  // null when the event has no source component.
  return MouseEventModel(
    id,
    modifiers,
    -1,
    -1,
    clickCount,
    button,
    dummyRect,
    dummyRect,
    component?.let { ConverterStorage.getComponentId(it, ClientSessionsUtil.getCurrentSession(application)) }
  )
}

/**
 * Ignores the receiver entirely: every point becomes (-1, -1), so the translated position never
 * reaches the receiver of the event.
 */
private fun Point.toModel() = PointModel(
  -1,
  -1
)
