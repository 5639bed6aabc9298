/*
 * Builds and edits the text controls of the UI automation model: labels, rich text, headers,
 * notifications and arrow controls. The bare label and richText factories call beInit and then set
 * each text property to a starting value, and the text or icon overloads build on them. setText
 * and getText branch on the concrete control type and do nothing, or return empty, for other
 * types. The reactive overloads keep a label's text or icon in step with a property for the given
 * lifetime.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeArrowControl
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDock
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeHeader
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeNotification
import com.jetbrains.ide.model.uiautomation.BeNotificationClose
import com.jetbrains.ide.model.uiautomation.BeNotificationType
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.HeaderStyle
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RgbColor
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.flowInto
import java.awt.Color

/**
 * The whole string becomes a single RichStringModel part, with no per-part styling.
 */
fun getRichTextModel(string: String) = RichTextModel(arrayListOf(RichStringModel(string)))

/**
 * Only BeRichText and BeLabel carry settings, so callers chain with ?. and other text types are
 * skipped.
 */
fun BeAbstractText.tryGetSettings() = when(this) {
  is BeRichText -> this.settings
  is BeLabel -> this.settings
  else -> null
}

// Finds the mnemonic marked by an underscore and strips that underscore from the text
private fun getShortcutIndex(txt : String) : Pair<String, Int> {
  // This flag changes only when the previous char was not an underscore, so after a doubled "__"
  // it stays true and the next char matches.
  var prevUnderscore = false

  // The first char that follows a lone underscore matches, and subtracting 1 gives the
  // underscore's own position.
  val index = txt.indexOfFirst {
    val underscore = it == '_'
    when {
      prevUnderscore && underscore -> false
      prevUnderscore -> true
      else -> {
        prevUnderscore = underscore
        false
      }
    }
  } - 1

  // For "_File" the match is 'F' at 1, so index 0 and the text becomes "File". With no underscore,
  // or only a trailing one, indexOfFirst gives -1, the index is -2 and the text is unchanged.
  return Pair(if (index >= 0) txt.removeRange(index, index + 1) else txt, index)
}

fun BeAbstractText.setText(text : String, withShortcut: Boolean) {
  var resultText = text
  // Blank text skips the parsing, so shortcutIndex keeps its previous value.
  if(withShortcut && !text.isBlank()) {
    val pair = getShortcutIndex(text)
    resultText = pair.first
    shortcutIndex.set(pair.second)
  }

  setText(resultText)
}

fun BeAbstractText.setText(text : String) {
  when (this) {
    is BeRichText -> this.text.set(getRichTextModel(text))
    is BeLabel -> this.text.set(text)
    else -> {}
  }
}

fun BeControl.getText() =
  when (this) {
    is BeAbstractText -> this.getText()
    is BeTextBox -> this.text.value
    else -> null
  }

/**
 * Rich text is read by concatenating all parts' text; a rich text with no value reads as "".
 */
fun BeAbstractText.getText() =
  when (this) {
    is BeRichText -> this.text.valueOrNull?.parts?.joinToString(separator = "") { it.text } ?: ""
    is BeLabel -> this.text.value
    else -> ""
  }

fun richText(wrap : Boolean = false): BeRichText {
  val rich = BeRichText(wrap)

  // beInit runs before any property is assigned.
  rich.beInit()
  rich.icon.value = null
  rich.text.set(RichTextModel(arrayListOf()))
  rich.shortcutIndex.value = -1
  rich.target.value = ""
  rich.settings.fontSize.set(BeFontSize.DEFAULT)
  rich.settings.fontStyle.set(BeFontStyle.DEFAULT)

  return rich
}

fun label(wrap : Boolean = false): BeLabel {
  val label = BeLabel(wrap)

  label.beInit()
  label.icon.value = null
  label.text.value = ""
  label.shortcutIndex.value = -1
  label.target.value = ""
  label.settings.fontSize.set(BeFontSize.DEFAULT)
  label.settings.fontStyle.set(BeFontStyle.DEFAULT)

  return label
}

fun label(text : String, iconId : IconModel? = null, wrap: Boolean = false): BeLabel {
  val label = label(wrap)
  label.setText(text)

  if(iconId != null)
    label.icon.set(iconId)

  return label
}

fun richText(text : String, iconId : IconModel? = null, wrap: Boolean = false): BeRichText {
  val richText = richText(wrap)
  richText.setText(text)

  if(iconId != null)
    richText.icon.set(iconId)
  return richText
}

fun richText(text : RichTextModel?, iconId : IconModel? = null, wrap : Boolean = false): BeRichText {
  val richText = richText(wrap)
  if(text != null)
    richText.text.set(text)
  if(iconId != null)
    richText.icon.set(iconId)

  return richText
}

fun labelWithShortcut(text : String, iconId: IconModel? = null, wrapText: Boolean = false): BeLabel {
  val label = label(text, iconId, wrapText)
  // label() has already set the raw text; this call overwrites it with the underscore removed and
  // records the shortcut position.
  label.setText(text, true)
  return label
}

fun labelWithShortcut(text: IPropertyView<String>, lifetime: Lifetime, icon: IconModel? = null, wrapText: Boolean = false) : BeLabel {
  val label = labelWithShortcut(text.value, icon, wrapText)
  // The initial value is taken from text.value above; each later change is parsed again for a
  // shortcut until the lifetime ends.
  text.change.advise(lifetime) { label.setText(it, true) }
  return label
}

fun label(text: IPropertyView<String>, lifetime: Lifetime, icon : IconModel? = null, wrapText: Boolean = false): BeLabel {
  val label = label(text.value, icon, wrapText)
  // Changes are copied into the label as they are, without shortcut parsing.
  text.flowInto(lifetime, label.text)
  return label
}

fun label(text: String, lifetime: Lifetime, icon: IPropertyView<IconModel?>, wrapText: Boolean = false): BeLabel {
  val label = label(text, icon.value, wrapText)
  icon.flowInto(lifetime, label.icon)
  return label
}

fun BeAbstractText.withCustomTextSize(size: BeFontSize) : BeAbstractText {
  // This is a no-op for text types without settings; returning this allows chaining.
  tryGetSettings()?.fontSize?.set(size)
  return this
}

fun BeAbstractText.withCustomTextStyle(style: BeFontStyle) : BeAbstractText {
  tryGetSettings()?.fontStyle?.set(style)
  return this
}

fun descriptionLabel(description: String, control: BeControl, customTargetId: String? = null): BeLabel {
  val desc = labelWithShortcut(description)
  // The label's target is the explicit id when given, otherwise the described control's current
  // id.
  desc.target.value = customTargetId ?: control.controlId.value
  return desc
}

fun notification(text: String, type: BeNotificationType, canBeClosed: Boolean = true, hasBorder: Boolean = true, iconId: IconModel? = null): BeNotification {
  // The notification gets a right-docked toolbar holding only a spacer; withLink adds to links,
  // not to this toolbar.
  val toolbar = toolbar(BeDock.RIGHT, null, spacer()) {}
  // The message label always wraps.
  return BeNotification(
    label(text, iconId, true),
    toolbar,
    type,
    hasBorder,
    if (canBeClosed) BeNotificationClose.CLOSE else BeNotificationClose.NONE
  ).apply { beInit() }
}

fun BeNotification.withLink(text: String, lifetime: Lifetime, onClick: () -> Unit): BeNotification {
  links.add(link(text, lifetime, onClick = onClick))
  return this
}

fun header(text: String?, iconId: IconModel? = null, style: HeaderStyle = HeaderStyle.SEPARATOR): BeHeader {
  val header = BeHeader(style).apply { beInit() }
  // A null text or icon leaves the value that beInit set.
  if (text != null) header.text.value = text
  if (iconId != null) header.icon.value = iconId
  return header
}

fun arrow(leftColor: Color, rightColor: Color, leftContent: String, rightContent: String) : BeControl {
  return BeArrowControl(
          leftColor.toRgbColor(),
          rightColor.toRgbColor(),
          leftContent,
          rightContent
  )
}

/**
 * Only red, green and blue are copied, so any alpha in the AWT color is dropped.
 */
private fun Color.toRgbColor() = RgbColor(red, green, blue)
