/*
 * Turns AWT balloon border and fill colours into model colours, sending a ThemeColorId when a
 * colour equals a known theme colour and converting it with toModel otherwise. Both functions
 * check BePopupContentProvider.getText() on every call, so the same colour can map differently
 * depending on that shared value.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.ui.MessageType
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.platform.colors.toModel

import java.awt.Color

internal fun encodeBorderColor(borderColor: Color): AbstractColor {
    return if (BePopupContentProvider.getText() != null && borderColor == JBUI.CurrentTheme.Tooltip.borderColor()) {
        ThemeColorId(ColorId.BalloonBorder)
    } else
        borderColor.toModel()
}

internal fun encodeFillColor(fillColor: Color) : AbstractColor {
    val text = BePopupContentProvider.getText()
    // Checked in order; when text is null only the info background is mapped, and every other
    // colour falls through to toModel.
    return if (text != null && fillColor == MessageType.INFO.popupBackground)
        ThemeColorId(ColorId.PopupInformationBg)
    else if (text != null && fillColor == MessageType.WARNING.popupBackground)
        ThemeColorId(ColorId.PopupWarningBg)
    else if (text != null && fillColor == MessageType.ERROR.popupBackground)
        ThemeColorId(ColorId.PopupErrorBg)
    // Without the provider text, the information background maps to the error colour.
    else if (text == null && fillColor == MessageType.INFO.popupBackground)
        ThemeColorId(ColorId.PopupErrorBg)
    else {
        fillColor.toModel()
    }
}
