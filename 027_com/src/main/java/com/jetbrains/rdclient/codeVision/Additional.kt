/*
 * Converts Code Vision data between the rd protocol model and the IntelliJ platform model.
 * Orderings and anchor kinds convert both ways, while entries and their extra actions convert only
 * from rd to the IDE. Entry conversion calls the extra-action conversion on each element of the
 * entry's extraActions list. Every conversion that uses an else branch throws
 * IllegalStateException through error() on an unmatched input instead of returning a default.
 */
package com.jetbrains.rdclient.codeVision

import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.codeInsight.codeVision.CodeVisionEntryExtraActionModel
import com.intellij.codeInsight.codeVision.ui.model.ZombieCodeVisionEntry
import com.jetbrains.rd.ide.model.CodeVisionEntryBase
import com.jetbrains.rd.ide.model.CodeVisionRelativeOrderingAfter
import com.jetbrains.rd.ide.model.CodeVisionRelativeOrderingBefore
import com.jetbrains.rd.ide.model.CodeVisionRelativeOrderingFirst
import com.jetbrains.rd.ide.model.CodeVisionRelativeOrderingLast
import com.jetbrains.rd.ide.model.CounterCodeVisionEntry
import com.jetbrains.rd.ide.model.RichTextCodeVisionEntry
import com.jetbrains.rd.ide.model.TextCodeVisionEntry
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rdclient.util.idea.ui.toRichText

import java.awt.Color

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind as IdeaAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering as IdeaOrder
import com.jetbrains.rd.ide.model.CodeVisionAnchorKind as RdAnchorKind
import com.jetbrains.rd.ide.model.CodeVisionRelativeOrdering as RdOrder

/**
 * Copies displayText and actionId unchanged into the IDE action model.
 */
fun com.jetbrains.rd.ide.model.CodeVisionEntryExtraActionModel.toIdeaModel(): CodeVisionEntryExtraActionModel {
  return CodeVisionEntryExtraActionModel(displayText, actionId)
}

@Suppress("REDUNDANT_ELSE_IN_WHEN")
fun CodeVisionEntryBase.toIdeaModel(): CodeVisionEntry {
  // Each rd subtype maps to the IDE class of the same name, and the icon is converted only when it
  // is non-null. Constructor argument order differs per class: the counter entry takes count,
  // text, then providerId, while the rich-text entry takes providerId first and the zombie entry
  // takes the icon after the tooltip. Rich text is built by passing a color with all four
  // components zero to toRichText.
  return when (this) {
    is CounterCodeVisionEntry -> com.intellij.codeInsight.codeVision.ui.model.CounterCodeVisionEntry(count, text,providerId, icon?.fromModel(), longPresentation, tooltip, extraActions.map { it.toIdeaModel() })
    is TextCodeVisionEntry -> com.intellij.codeInsight.codeVision.ui.model.TextCodeVisionEntry(text, providerId, icon?.fromModel(), longPresentation, tooltip, extraActions.map { it.toIdeaModel() })
    is RichTextCodeVisionEntry -> com.intellij.codeInsight.codeVision.ui.model.RichTextCodeVisionEntry(providerId, text.toRichText(Color(0, 0, 0, 0)), icon?.fromModel(), longPresentation, tooltip, extraActions.map { it.toIdeaModel() })
    is com.jetbrains.rd.ide.model.ZombieCodeVisionEntry -> ZombieCodeVisionEntry(providerId, longPresentation, tooltip, icon?.fromModel(), count, text)
    else -> error("No matching for ${this.javaClass}")
  }
}

@Suppress("REDUNDANT_ELSE_IN_WHEN")
fun IdeaOrder.toRdModel(): RdOrder {
  // After and Before carry their id across. First and Last are built as new rd instances with no
  // arguments.
  return when (this) {
    is IdeaOrder.CodeVisionRelativeOrderingAfter -> CodeVisionRelativeOrderingAfter(id)
    is IdeaOrder.CodeVisionRelativeOrderingBefore -> CodeVisionRelativeOrderingBefore(id)
    is IdeaOrder.CodeVisionRelativeOrderingFirst -> CodeVisionRelativeOrderingFirst()
    is IdeaOrder.CodeVisionRelativeOrderingLast -> CodeVisionRelativeOrderingLast()
    else -> error("No matching for ${this.javaClass}")
  }
}

@Suppress("REDUNDANT_ELSE_IN_WHEN")
fun RdOrder.toIdeaModel(): IdeaOrder {
  // First and Last map to the IDE's shared instances, which are referenced without a constructor
  // call.
  return when (this) {
    is CodeVisionRelativeOrderingAfter -> IdeaOrder.CodeVisionRelativeOrderingAfter(id)
    is CodeVisionRelativeOrderingBefore -> IdeaOrder.CodeVisionRelativeOrderingBefore(id)
    is CodeVisionRelativeOrderingFirst -> IdeaOrder.CodeVisionRelativeOrderingFirst
    is CodeVisionRelativeOrderingLast -> IdeaOrder.CodeVisionRelativeOrderingLast
    else -> error("No matching for ${this.javaClass}")
  }
}

/**
 * Any IDE anchor kind not listed here throws instead of falling back to Default.
 */
fun IdeaAnchorKind.toRdModel(): RdAnchorKind {
  return when (this) {
    IdeaAnchorKind.Top -> RdAnchorKind.Top
    IdeaAnchorKind.Right -> RdAnchorKind.Right
    IdeaAnchorKind.NearScroll -> RdAnchorKind.NearScroll
    IdeaAnchorKind.EmptySpace -> RdAnchorKind.EmptySpace
    IdeaAnchorKind.Default -> RdAnchorKind.Default
    else -> error("No matching for $this")
  }
}

fun RdAnchorKind.toIdeaModel(): IdeaAnchorKind {
  // This when has no else branch, so it compiles only while it covers every RdAnchorKind value. A
  // new protocol value must therefore be added here.
  return when (this) {
    RdAnchorKind.Top -> IdeaAnchorKind.Top
    RdAnchorKind.Right -> IdeaAnchorKind.Right
    RdAnchorKind.NearScroll -> IdeaAnchorKind.NearScroll
    RdAnchorKind.EmptySpace -> IdeaAnchorKind.EmptySpace
    RdAnchorKind.Default -> IdeaAnchorKind.Default
  }
}
