/*
 * Converts a hint label into a hint-label control that carries its text, its icon and a background
 * colour.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.codeInsight.hint.HintUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeHintLabel
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.ColorId
import com.jetbrains.rd.ide.model.ThemeColorId
import com.jetbrains.rd.platform.colors.toModel as toColorModel
import com.jetbrains.rd.ui.icons.toModel as toIconModel
import com.jetbrains.rd.util.lifetime.Lifetime

class HintLabelConverter : RdConverter<HintUtil.HintLabel> {
  override fun convert(component: HintUtil.HintLabel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    // A null text is shown as "(empty)" rather than left blank.
    val text = component.text ?: "(empty)"
    val beIcon = component.icon?.toIconModel()
    // A background equal to one of the four standard hint colours is sent as a theme colour id, so
    // the client uses its own theme. Any other background is sent as a literal colour. A null
    // background falls back to the information hint colour.
    val style: AbstractColor = when {
      component.background == HintUtil.getInformationColor() -> ThemeColorId(ColorId.InformationHint)
      component.background == HintUtil.getWarningColor() -> ThemeColorId(ColorId.WarningHint)
      component.background == HintUtil.getErrorColor() -> ThemeColorId(ColorId.ErrorHint)
      component.background == HintUtil.getQuestionColor() -> ThemeColorId(ColorId.QuestionHint)
      else -> component.background?.toColorModel() ?: ThemeColorId(ColorId.InformationHint)
    }
    val beHintLabel = BeHintLabel(text, style)
    // The icon stays null when the label has none.
    beHintLabel.icon.set(beIcon)
    return beHintLabel
  }
}
