/*
 * Converts text-control models (plain labels, rich text and their font settings) into Swing fonts,
 * HTML label strings and configured buttons and labels. Fonts come from getFont, which picks a
 * base font by style and then resizes it through getFontSize. Label strings come from
 * getLabelText: plain labels are wrapped in HTML only when needed, rich text is rendered through a
 * SimpleColoredComponent into HTML, and disabled text is recoloured. initFromText and
 * getLabelForAbstractText subscribe to the model's text, icon, enabled state and tooltip for the
 * given lifetime, so the Swing component follows the model until that lifetime ends.
 */
package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichAttributedText
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextHorizontalPosition
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.fillWidthWithWrapping
import com.jetbrains.rd.ui.toSimpleText
import com.jetbrains.rd.ui.bedsl.dsl.tryGetSettings
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.util.idea.ui.toSimpleTextAttributes
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.SwingConstants

/**
 * DEFAULT keeps the styled font's own size, while LARGE and BIGGER add a scaled 2 to it; the other
 * sizes ignore the font and take fixed platform sizes, so SMALL and SMALLER give the same number.
 * Example: a 13pt font with LARGE at scale 1 gives 15.
 */
fun getFontSize(styledFont : Font, size : BeFontSize) = when (size) {
  BeFontSize.DEFAULT -> styledFont.size.toFloat()
  BeFontSize.MEDIUM -> UIUtil.getFontSize(UIUtil.FontSize.NORMAL)
  BeFontSize.SMALL -> UIUtil.getFontSize(UIUtil.FontSize.SMALL)
  BeFontSize.CAPTION -> UIUtil.getFontSize(UIUtil.FontSize.MINI)
  BeFontSize.SMALLER -> UIUtil.getFontSize(UIUtil.FontSize.SMALL)
  BeFontSize.LARGE -> styledFont.size.toFloat() + JBUIScale.scale(2f)
  BeFontSize.BIGGER -> styledFont.size.toFloat() + JBUIScale.scale(2f)
}

/**
 * Checks run in order, so the editor font maps to MONOSPACE even if it is bold, a bold italic font
 * maps to BOLD, and null maps to DEFAULT; SEMIBOLD is never produced.
 */
fun Font?.toBeFontStyle() = when {
  this == EditorUtil.getEditorFont() -> BeFontStyle.MONOSPACE
  this?.isBold == true -> BeFontStyle.BOLD
  this?.isItalic == true -> BeFontStyle.ITALIC
  else -> BeFontStyle.DEFAULT
}

/**
 * Style is resolved first and size second, with unset values falling back to DEFAULT. SEMIBOLD
 * derives the same bold font as BOLD. Example: BOLD with LARGE gives a bold label font 2 scaled
 * points larger than the label font.
 */
fun BeTextSettings.getFont() : Font? {
  val styledFont = when (fontStyle.valueOrDefault(BeFontStyle.DEFAULT)) {
    BeFontStyle.DEFAULT -> JBFont.label()
    BeFontStyle.MONOSPACE -> EditorUtil.getEditorFont()
    BeFontStyle.ITALIC -> JBFont.label().deriveFont(Font.ITALIC)
    BeFontStyle.BOLD -> JBFont.label().deriveFont(Font.BOLD)
    BeFontStyle.SEMIBOLD -> JBFont.label().deriveFont(Font.BOLD)
  }

  val newSize = getFontSize(styledFont, fontSize.valueOrDefault(BeFontSize.DEFAULT))
  return styledFont.deriveFont(newSize)
}

/**
 * The component is cleared first, so repeated calls replace the text rather than append to it.
 * HTML in parts is honoured only when no foreground override is given.
 */
fun SimpleColoredComponent.applyModel(modelRichText : RichTextModel?, isSelected: Boolean, overrideFg: Color? = null): SimpleColoredComponent {
  clear()
  if (modelRichText != null)
    for (part in modelRichText.parts) {
      var attributes = part.toSimpleTextAttributes(null, overrideFg, useHtml = overrideFg == null)

      if (isSelected) {
        attributes = attributes.derive(-1, null, null, null)
      }

      append(part!!.text, attributes)
    }
  return this
}

/**
 * Each part gets the given background. When the settings ask for SMALLER, every part's attributes
 * are derived with STYLE_SMALLER instead of using a different font.
 */
fun SimpleColoredComponent.applyModel(beRichText : BeRichText, bg: Color, overrideFg: Color? = null): SimpleColoredComponent {
  val modelRichText = beRichText.text.valueOrNull
  clear()
  if (modelRichText != null)
    for (part in modelRichText.parts) {
      var attributes = part.toSimpleTextAttributes(bg, overrideFg, useHtml=overrideFg==null)
      if (beRichText.settings.fontSize.valueOrDefault(BeFontSize.DEFAULT) == BeFontSize.SMALLER) {
        attributes = attributes.derive(SimpleTextAttributes.STYLE_SMALLER, null, null, null)
      }
      append(part!!.text, attributes)
    }
  return this
}

/**
 * Returns "invalid" when the rich text has no value. With a shortcut index set, plain text is
 * returned, so the index that getLabelShortcut applies to getLabelText points at plain characters
 * rather than into markup.
 */
fun BeRichText.getHtmlLabelFromBeRichText(): String {
  val modelRichText = this.text.valueOrNull ?: return "invalid"
  if (this.shortcutIndex.value >= 0)
    return modelRichText.toSimpleText()!!

  // The anonymous subclass adds toLabel so that SimpleColoredComponent's formatToLabel can be
  // called here to turn the appended parts into label text.
  val component = object : SimpleColoredComponent() {
    fun toLabel(): JLabel {
      val label = formatToLabel(JLabel())
      return label
    }
  }
  component.applyModel(this, UIUtil.getLabelBackground())
  val textBase = component.toLabel().text
  // Every "nowrap" in the produced label text is swapped for "normal", which lets the HTML wrap
  // when wrapText is set.
  return if (this.wrapText) textBase.replace("nowrap", "normal") else textBase

}

/**
 * A label that needs no HTML returns early, skipping both newline conversion and disabled
 * colouring. All other paths turn "\n" into "<br/>" and recolour disabled text. Unknown text types
 * give "".
 */
fun BeAbstractText.getLabelText() : String {
  val textBase = when (val element = this) {
    is BeLabel -> if (!element.shouldBeWrappedIntoHtml) return element.text.value
    else element.text.value.wrapToHtmlWrap()
    is BeRichText -> element.getHtmlLabelFromBeRichText()
    else -> ""
  }
  val result = textBase.replace("\n", "<br/>")
  return if (!enabled.value) convertToDisabled(result) else result
}

/**
 * Attributed text joins its parts with joinToString's default ", ", so parts "a" and "b" give "a,
 * b".
 */
fun BeAbstractText.getSimpleText(): String = when (this) {
  is BeLabel -> text.value
  is BeRichText -> text.valueOrNull?.toSimpleText() ?: ""
  is BeRichAttributedText -> text.valueOrNull?.parts?.joinToString { part -> part.text } ?: ""
  else -> ""
}

/**
 * Inserts a font tag in the disabled label colour after each "<html>". Text without "<html>" is
 * returned unchanged. Example: the colour (128,128,128) gives "<html><font color='rgb(128, 128,
 * 128)'>".
 */
fun convertToDisabled(@Nls result: String): String {
  var resultLet = result
  val disabledColor = UIUtil.getLabelDisabledForeground()
  resultLet =
      result.replace("<html>", "<html><font color='rgb(${disabledColor.red}, ${disabledColor.green}, ${disabledColor.blue})'>")
  return resultLet
}

/**
 * Example: "A" becomes "<html><body style=\"white-space:normal\"> A </body></html>", with a space
 * on each side of the text.
 */
@Nls
fun String.wrapToHtmlWrap(wrap : Boolean = true) : String {
  val wrapping = if (wrap) "normal" else "nowrap"
  return "<html><body style=\"white-space:$wrapping\"> $this </body></html>"
}

/**
 * A negative or too large shortcutIndex throws, so callers check for an index of 0 or more first.
 */
fun BeAbstractText.getLabelShortcut() : Char {
  return this.getLabelText()[shortcutIndex.value]
}

/**
 * Only BeLabel and BeRichText are observed; other types never call onChange. Each change passes
 * the full recomputed label text instead of the raw new value.
 */
fun BeAbstractText.onTextChanged(lifetime: Lifetime, onChange: (Lifetime, String) -> Unit) {
  when (this) {
    is BeLabel -> text.view(lifetime) { innerLt, _ -> onChange(innerLt, this.getLabelText()) }
    is BeRichText -> text.view(lifetime) { innerLt, _ -> onChange(innerLt, this.getLabelText()) }
  }
}

/**
 * True when wrapText is set, when a label's text contains a newline, or when rich text contains a
 * newline or has a shortcut index.
 */
val BeAbstractText.shouldBeWrappedIntoHtml get() : Boolean {
  if (wrapText)
    return true
  val needToWrapIntoHtml: Boolean = when (this) {
    is BeLabel ->  text.value.contains("\n")
    is BeRichText -> this.text.valueOrNull?.toSimpleText()?.contains("\n") == true || (shortcutIndex.value) >= 0
    else -> false
  }
  return needToWrapIntoHtml
}

/**
 * The font from settings is applied before the width is measured, so the width reflects the final
 * font. The width is the current text's pixel width plus 20, and the height comes from the
 * toolbar's minimum button size. Later text changes do not resize the button. The result is the
 * wrapper from allowWrapped, not the button itself.
 */
fun AbstractButton.initFromText(lifetime : Lifetime, beAbstractText: BeAbstractText, widthFromText: Boolean): JComponent {
  text = beAbstractText.getLabelText()

  beAbstractText.onTextChanged(lifetime) { _, s -> text = s; revalidate() }

  val mnemomicIndex = beAbstractText.shortcutIndex.value
  if (mnemomicIndex >= 0) {
    mnemonic = beAbstractText.getLabelShortcut()
    displayedMnemonicIndex = mnemomicIndex
  }

  isRequestFocusEnabled = true

  beAbstractText.icon.advise(lifetime) {
    icon = it?.fromModel()
    disabledIcon = it?.fromModel()
  }

  // HTML text carries its own disabled colour, so it is rebuilt instead of toggling isEnabled.
  beAbstractText.enabled.advise(lifetime) { enabled ->
    if (beAbstractText.shouldBeWrappedIntoHtml) {
      text = beAbstractText.getLabelText()
    } else {
      isEnabled = enabled
    }
  }
  beAbstractText.tooltip.advise(lifetime) { value -> toolTipText = value }

  tryGetSettings(beAbstractText)?.let { settings -> font = settings.getFont() }
  if (widthFromText) {
    val metrics = getFontMetrics(font)
    val width = metrics.stringWidth(text)
    val newDimension = Dimension(width + 20, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE.height)
    preferredSize = newDimension
    minimumSize = newDimension
  }

  return beAbstractText.allowWrapped(this)
}

/**
 * Wrapping text fills the available width; otherwise the component is pinned to the west of a
 * panel at its preferred width.
 */
fun BeAbstractText.allowWrapped(component: JComponent) : JComponent = when {
    wrapText -> fillWidthWithWrapping(component, isOpaque = false)
    else -> {
        val panel = JBUI.Panels.simplePanel()
        panel.add(component, BorderLayout.WEST)
        panel
    }
}

fun BeAbstractText.getLabelForAbstractText(lifetime: Lifetime): JLabel {
  val component = JBLabel()
  component.border = JBUI.Borders.empty()
  component.horizontalAlignment = SwingConstants.LEFT
  component.verticalAlignment = SwingConstants.CENTER
  component.horizontalTextPosition = horizontalTextPosition.valueOrDefault(BeTextHorizontalPosition.TRAILING).toJLabelTextPosition()
  component.isOpaque = false

  onTextChanged(lifetime) { _, s ->
    component.text = s
    component.revalidate()
  }

  val mnemomicIndex = shortcutIndex.value
  if (mnemomicIndex >= 0) {
    val shortcut = getLabelShortcut()
    component.setDisplayedMnemonic(shortcut)
    component.setDisplayedMnemonicIndex(mnemomicIndex)
  }

  // The disabled icon is set only while it is null, so it keeps the first non-null icon even when
  // the icon changes later.
  icon.advise(lifetime) {
    component.icon = if (it == null) null else it.fromModel()
    if (component.disabledIcon == null)
      component.disabledIcon = if (it == null) null else it.fromModel()
    component.revalidate()
  }

  enabled.advise(lifetime) { enabled ->
      if (shouldBeWrappedIntoHtml) {
      component.text = this.getLabelText()
      } else {
        component.isEnabled = enabled
      }
      component.repaint()
  }

  // Null visibility values are ignored, and any value other than Visible hides the label.
  visible.adviseNotNull(lifetime) { visible -> component.isVisible = (visible == ControlVisibility.Visible) }

  tooltip.advise(lifetime) { value -> component.toolTipText = value }
  tryGetSettings(this)?.let { settings -> component.font = settings.getFont() }
  return component
}

fun BeTextHorizontalPosition.toJLabelTextPosition(): Int = when (this) {
  BeTextHorizontalPosition.LEADING -> SwingConstants.LEADING
  BeTextHorizontalPosition.TRAILING -> SwingConstants.TRAILING
  BeTextHorizontalPosition.LEFT -> SwingConstants.LEFT
  BeTextHorizontalPosition.RIGHT -> SwingConstants.RIGHT
  BeTextHorizontalPosition.CENTER -> SwingConstants.CENTER
}
